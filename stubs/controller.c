/*
 * Stand-in for the robot controller: a plain JNI library that supplies the natives which the
 * controller's own VM supplies on the device, so the library's code runs unchanged on this
 * machine's JVM. It is not the controller. Load it with -agentpath:target/libcontroller.so.
 *
 * Memory: one 64 KiB address space; internal flash at 0x8000 to 0xBFFF in 1 KiB sectors and
 * internal EEProm at 0xC000 to 0xCFFF, written only through their own natives; shorts and ints
 * little endian. The serial EEProm is a separate device of 32 KiB.
 *
 * Events and timers: 8 events with a pending count each, raised by controller.Controller.raise,
 * and 4 timers counted in milliseconds, whose expiries raise event 0. A thread of its own expires
 * the timers every millisecond and resumes the registered event thread while an event is pending.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <time.h>

#define MEM_SIZE 0x10000
#define FLASH_START 0x8000
#define FLASH_END 0xC000
#define SECTOR_SIZE 0x400
#define EEPROM_START 0xC000
#define EEPROM_END 0xD000
#define SERIAL_SIZE 0x8000

static unsigned char mem[MEM_SIZE];
static unsigned char serial[SERIAL_SIZE];

JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
	memset(mem + FLASH_START, 0xFF, FLASH_END - FLASH_START);
	memset(serial, 0xFF, SERIAL_SIZE);
	return 0;
}

/* True when the n bytes from a lie wholly in [lo, hi). */
static int inside(jint a, jlong n, jint lo, jint hi) {
	return n > 0 && a >= lo && a + n <= hi;
}

/* True when the n bytes from a may be written by a plain MemoryRegion: anywhere but flash and EEProm. */
static int plain(jint a, jlong n) {
	return inside(a, n, 0, MEM_SIZE) && (a + n <= FLASH_START || a >= EEPROM_END);
}

static void store(jint a, jint v, int n) {
	for (int i = 0; i < n; i++)
		mem[a + i] = v >> (8 * i);
}

static jint load(jint a, int n) {
	unsigned int v = 0;
	if (!inside(a, n, 0, MEM_SIZE))
		return 0;
	for (int i = 0; i < n; i++)
		v |= (unsigned int) mem[a + i] << (8 * i);
	return v;
}

static jboolean storeValue(int ok, jint a, jint v, int n) {
	if (!ok)
		return JNI_FALSE;
	store(a, v, n);
	return JNI_TRUE;
}

static jboolean storeBytes(JNIEnv *env, int ok, jint a, jbyteArray data, jint from, jint len) {
	if (!ok)
		return JNI_FALSE;
	(*env)->GetByteArrayRegion(env, data, from, len, (jbyte *) mem + a);
	return !(*env)->ExceptionCheck(env);
}

/* MemoryRegion */

JNIEXPORT jboolean JNICALL Java_javax_memory_MemoryRegion_regionOk(JNIEnv *env, jobject self, jint start, jint length) {
	return inside(start, length, 0, MEM_SIZE);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_MemoryRegion_writeByte0(JNIEnv *env, jclass cls, jint a, jint v) {
	return storeValue(plain(a, 1), a, v, 1);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_MemoryRegion_writeShort0(JNIEnv *env, jclass cls, jint a, jint v) {
	return storeValue(plain(a, 2), a, v, 2);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_MemoryRegion_writeInt0(JNIEnv *env, jclass cls, jint a, jint v) {
	return storeValue(plain(a, 4), a, v, 4);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_MemoryRegion_writeBytes0(JNIEnv *env, jclass cls, jint a, jbyteArray data, jint from, jint len) {
	return storeBytes(env, plain(a, len), a, data, from, len);
}

JNIEXPORT jint JNICALL Java_javax_memory_MemoryRegion_readByte0(JNIEnv *env, jclass cls, jint a) {
	return load(a, 1);
}

JNIEXPORT jint JNICALL Java_javax_memory_MemoryRegion_readShort0(JNIEnv *env, jclass cls, jint a) {
	return load(a, 2);
}

JNIEXPORT jint JNICALL Java_javax_memory_MemoryRegion_readInt0(JNIEnv *env, jclass cls, jint a) {
	return load(a, 4);
}

JNIEXPORT void JNICALL Java_javax_memory_MemoryRegion_readBytes0(JNIEnv *env, jclass cls, jint a, jbyteArray buffer, jint from, jint length) {
	if (inside(a, length, 0, MEM_SIZE))
		(*env)->SetByteArrayRegion(env, buffer, from, length, (jbyte *) mem + a);
}

/* EEProm */

#define IN_EEPROM(a, n) inside(a, n, EEPROM_START, EEPROM_END)

JNIEXPORT jboolean JNICALL Java_javax_memory_EEProm_regionOk0(JNIEnv *env, jclass cls, jint start, jint length) {
	return IN_EEPROM(start, length);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_EEProm_writeByte0(JNIEnv *env, jclass cls, jint a, jint v) {
	return storeValue(IN_EEPROM(a, 1), a, v, 1);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_EEProm_writeShort0(JNIEnv *env, jclass cls, jint a, jint v) {
	return storeValue(IN_EEPROM(a, 2), a, v, 2);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_EEProm_writeInt0(JNIEnv *env, jclass cls, jint a, jint v) {
	return storeValue(IN_EEPROM(a, 4), a, v, 4);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_EEProm_writeBytes0(JNIEnv *env, jclass cls, jint a, jbyteArray data, jint from, jint len) {
	return storeBytes(env, IN_EEPROM(a, len), a, data, from, len);
}

/* Flash */

#define IN_FLASH(a, n) inside(a, n, FLASH_START, FLASH_END)

JNIEXPORT jboolean JNICALL Java_javax_memory_Flash_regionOk0(JNIEnv *env, jclass cls, jint start, jint length) {
	return IN_FLASH(start, length);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_Flash_eraseSector(JNIEnv *env, jclass cls, jint address) {
	if (!IN_FLASH(address, 1))
		return JNI_FALSE;
	memset(mem + (address & ~(SECTOR_SIZE - 1)), 0xFF, SECTOR_SIZE);
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_javax_memory_Flash_writeByte0(JNIEnv *env, jclass cls, jint a, jint v) {
	return storeValue(IN_FLASH(a, 1), a, v, 1);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_Flash_writeShort0(JNIEnv *env, jclass cls, jint a, jint v) {
	return storeValue(IN_FLASH(a, 2), a, v, 2);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_Flash_writeInt0(JNIEnv *env, jclass cls, jint a, jint v) {
	return storeValue(IN_FLASH(a, 4), a, v, 4);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_Flash_writeBytes0(JNIEnv *env, jclass cls, jint a, jbyteArray data, jint from, jint len) {
	return storeBytes(env, IN_FLASH(a, len), a, data, from, len);
}

/* SerialEEProm: its own device, byte access only */

JNIEXPORT jboolean JNICALL Java_javax_memory_SerialEEProm_regionOk0(JNIEnv *env, jclass cls, jint start, jint length) {
	return inside(start, length, 0, SERIAL_SIZE);
}

JNIEXPORT jboolean JNICALL Java_javax_memory_SerialEEProm_writeByte0(JNIEnv *env, jclass cls, jint a, jint v) {
	if (!inside(a, 1, 0, SERIAL_SIZE))
		return JNI_FALSE;
	serial[a] = v;
	return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_javax_memory_SerialEEProm_readByte0(JNIEnv *env, jclass cls, jint a) {
	return inside(a, 1, 0, SERIAL_SIZE) ? serial[a] : 0;
}

/* Events and timers */

#define EVENTS 8
#define TIMERS 4
#define TIMER_EVENT 0

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int pending[EVENTS];
static long long deadline[TIMERS]; /* in ms; 0 while the timer is stopped */
static int expired[TIMERS];
static JavaVM *jvm;
static jobject eventThread;
static jmethodID resumeMethod;

static long long millis(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static void *tick(void *arg) {
	JNIEnv *env;
	struct timespec ms = { 0, 1000000 };
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
	for (;;) {
		nanosleep(&ms, NULL);
		pthread_mutex_lock(&lock);
		long long now = millis();
		int any = 0;
		for (int i = 0; i < TIMERS; i++) {
			if (deadline[i] != 0 && now >= deadline[i]) {
				deadline[i] = 0;
				expired[i] = 1;
				pending[TIMER_EVENT]++;
			}
		}
		for (int i = 0; i < EVENTS; i++)
			any |= pending[i] > 0;
		if (any) {
			(*env)->CallVoidMethod(env, eventThread, resumeMethod);
			(*env)->ExceptionClear(env);
		}
		pthread_mutex_unlock(&lock);
	}
	return NULL;
}

JNIEXPORT void JNICALL Java_javax_events_Events_eventThreadRegister(JNIEnv *env, jobject self) {
	pthread_t thread;
	pthread_mutex_lock(&lock);
	if (eventThread != NULL)
		(*env)->DeleteGlobalRef(env, eventThread);
	eventThread = (*env)->NewGlobalRef(env, self);
	if (jvm == NULL) {
		(*env)->GetJavaVM(env, &jvm);
		resumeMethod = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/lang/Thread"), "resume", "()V");
		pthread_create(&thread, NULL, tick, NULL);
		pthread_detach(thread);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_javax_events_Events_getEvent(JNIEnv *env, jobject self) {
	jint evNo = -1;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < EVENTS && evNo < 0; i++) {
		if (pending[i] > 0) {
			pending[i]--;
			evNo = i;
		}
	}
	pthread_mutex_unlock(&lock);
	return evNo;
}

JNIEXPORT void JNICALL Java_javax_events_Events_clearPendingFireCount(JNIEnv *env, jobject self, jint evNo) {
	pthread_mutex_lock(&lock);
	if (evNo == -1)
		memset(pending, 0, sizeof pending);
	else if (evNo >= 0 && evNo < EVENTS)
		pending[evNo] = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_javax_events_Events_getEventsCount(JNIEnv *env, jclass cls) {
	return EVENTS;
}

JNIEXPORT jint JNICALL Java_javax_events_Timer_getExpiredId(JNIEnv *env, jobject self) {
	jint id = -1;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < TIMERS && id < 0; i++) {
		if (expired[i]) {
			expired[i] = 0;
			id = i;
		}
	}
	pthread_mutex_unlock(&lock);
	return id;
}

JNIEXPORT void JNICALL Java_javax_events_Timer_start0(JNIEnv *env, jobject self, jint id, jint interval) {
	if (id < 0 || id >= TIMERS)
		return;
	pthread_mutex_lock(&lock);
	deadline[id] = interval > 0 ? millis() + interval : 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_javax_events_Timer_getTimersCount(JNIEnv *env, jclass cls) {
	return TIMERS;
}

/* The stand-in's control: raises an event as the controller's hardware would. */
JNIEXPORT void JNICALL Java_controller_Controller_raise(JNIEnv *env, jclass cls, jint evNo) {
	if (evNo < 0 || evNo >= EVENTS)
		return;
	pthread_mutex_lock(&lock);
	pending[evNo]++;
	pthread_mutex_unlock(&lock);
}
