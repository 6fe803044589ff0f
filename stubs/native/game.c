/* Stand-in for the native game library libGame (a whole game engine, not rebuilt here).
 * Implements every native method the Java code declares; each one only prints its name and
 * arguments to stderr, and appends the same line to the file named by GAME_LOG when it is set. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *fmt, ...) {
	va_list ap;
	const char *path = getenv("GAME_LOG");
	fprintf(stderr, "Game: ");
	va_start(ap, fmt); vfprintf(stderr, fmt, ap); va_end(ap);
	fprintf(stderr, "\n");
	if (path) {
		FILE *f = fopen(path, "a");
		if (f) {
			va_start(ap, fmt); vfprintf(f, fmt, ap); va_end(ap);
			fprintf(f, "\n");
			fclose(f);
		}
	}
}

/* The caller releases the returned chars with done(). */
static const char *str(JNIEnv *e, jstring s) { return s ? (*e)->GetStringUTFChars(e, s, NULL) : "null"; }
static void done(JNIEnv *e, jstring s, const char *c) { if (s) (*e)->ReleaseStringUTFChars(e, s, c); }
#define B(b) ((b) ? "true" : "false")

#define JB(name) JNIEXPORT void JNICALL Java_com_solsatra_android_GAND_GloftROLP_PackageUtils_JNIBridge_##name
JB(NativeAudioFocusChanged)(JNIEnv *e, jclass c, jboolean b) { say("NativeAudioFocusChanged(%s)", B(b)); }
JB(NativeInit)(JNIEnv *e, jclass c) { say("NativeInit()"); }
JB(NativeKeyAction)(JNIEnv *e, jclass c, jint k, jboolean b) { say("NativeKeyAction(%d, %s)", k, B(b)); }
JB(NativeOnPause)(JNIEnv *e, jclass c) { say("NativeOnPause()"); }
JB(NativeOnResume)(JNIEnv *e, jclass c) { say("NativeOnResume()"); }
JB(NativeOnTouch)(JNIEnv *e, jclass c, jint a, jfloat x, jfloat y, jint p) { say("NativeOnTouch(%d, %.1f, %.1f, %d)", a, x, y, p); }
JB(NativeSendKeyboardData)(JNIEnv *e, jclass c, jstring s) { const char *t = str(e, s); say("NativeSendKeyboardData(%s)", t); done(e, s, t); }
JB(NativeSurfaceChanged)(JNIEnv *e, jclass c, jobject s, jint w, jint h) { say("NativeSurfaceChanged(%s, %d, %d)", s ? "surface" : "null", w, h); }
JB(NativeUserMusicIsPlaying)(JNIEnv *e, jclass c, jboolean b) { say("NativeUserMusicIsPlaying(%s)", B(b)); }
JB(NativeVolumeAction)(JNIEnv *e, jclass c, jboolean b) { say("NativeVolumeAction(%s)", B(b)); }
JB(NotifyLowBattery)(JNIEnv *e, jclass c) { say("NotifyLowBattery()"); }
JB(NotifyTrimMemory)(JNIEnv *e, jclass c, jint l) { say("NotifyTrimMemory(%d)", l); }
JB(SetBatteryInfo)(JNIEnv *e, jclass c, jboolean a, jboolean b, jboolean d, jint l) { say("SetBatteryInfo(%s, %s, %s, %d)", B(a), B(b), B(d), l); }
JB(SetConnectionType)(JNIEnv *e, jclass c, jint t) { say("SetConnectionType(%d)", t); }
JB(SetUserLocation)(JNIEnv *e, jclass c, jint a, jdouble la, jdouble lo, jfloat acc, jstring s) { const char *t = str(e, s); say("SetUserLocation(%d, %f, %f, %.1f, %s)", a, la, lo, acc, t); done(e, s, t); }
JB(SetWifiScannerResult)(JNIEnv *e, jclass c, jint st, jstring s) { const char *t = str(e, s); say("SetWifiScannerResult(%d, %s)", st, t); done(e, s, t); }

#define PB(name) JNIEXPORT void JNICALL Java_com_solsatra_android_GAND_GloftROLP_PopUpsBridgeClass_##name
PB(nativeLog)(JNIEnv *e, jclass c, jint l, jstring tag, jstring msg, jint n) { const char *a = str(e, tag), *b = str(e, msg); say("nativeLog(%d, %s, %s, %d)", l, a, b, n); done(e, tag, a); done(e, msg, b); }
PB(nativeOnErrorMessage)(JNIEnv *e, jclass c, jint v) { say("nativeOnErrorMessage(%d)", v); }
PB(nativeOnDownloadState)(JNIEnv *e, jclass c, jint v) { say("nativeOnDownloadState(%d)", v); }
PB(nativeOnViewState)(JNIEnv *e, jclass c, jint v) { say("nativeOnViewState(%d)", v); }
PB(nativeOnScreenSizeChanged)(JNIEnv *e, jclass c, jint v) { say("nativeOnScreenSizeChanged(%d)", v); }
PB(nativeOnAssetTracking)(JNIEnv *e, jclass c, jstring s) { const char *t = str(e, s); say("nativeOnAssetTracking(%s)", t); done(e, s, t); }
PB(nativeOnJavaScriptEvaluation)(JNIEnv *e, jclass c, jstring s, jlong id) { const char *t = str(e, s); say("nativeOnJavaScriptEvaluation(%s, %lld)", t, (long long) id); done(e, s, t); }

JNIEXPORT void JNICALL Java_com_solsatra_android_GAND_GloftROLP_GLUtils_NetworkStateReceiver_setConnectionType(JNIEnv *e, jclass c, jint t) { say("setConnectionType(%d)", t); }

#define TR(name) JNIEXPORT void JNICALL Java_com_solsatra_android_GAND_GloftROLP_GLUtils_Tracking_##name
TR(init)(JNIEnv *e, jclass c) { say("Tracking.init()"); }
TR(setFlag)(JNIEnv *e, jclass c, jint f) { say("Tracking.setFlag(%d)", f); }
TR(onLaunchGame)(JNIEnv *e, jclass c, jint t) { say("Tracking.onLaunchGame(%d)", t); }

#define PN(name) JNIEXPORT void JNICALL Java_com_solsatra_android_GAND_GloftROLP_PushNotification_SimplifiedAndroidUtils_##name
PN(nativeSendPNDataToTracking)(JNIEnv *e, jclass c, jint v, jstring s) { const char *t = str(e, s); say("nativeSendPNDataToTracking(%d, %s)", v, t); done(e, s, t); }
PN(nativeResetPNDataTracking)(JNIEnv *e, jclass c) { say("nativeResetPNDataTracking()"); }
PN(nativeSendRegistrationData)(JNIEnv *e, jclass c, jstring s) { const char *t = str(e, s); say("nativeSendRegistrationData(%s)", t); done(e, s, t); }
