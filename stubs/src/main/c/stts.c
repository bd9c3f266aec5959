/*
 * Stand-in of the native library "stts" of the braille assistant (002_irt), which
 * hu.lanlerex.irt.most.tts.STTSEngine loads: the speech engine of speech.c. The voice file is not
 * needed.
 */
#include <jni.h>

#include "speech.h"

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_STTSEngine_init(JNIEnv *env, jobject obj, jstring voice) {
	speech_init();
	return 0;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_STTSEngine_ttsSay(JNIEnv *env, jobject obj, jstring text, jlong len) {
	return speech_say_java(env, text);
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_STTSEngine_ttsStop(JNIEnv *env, jobject obj) {
	speech_stop();
	return 0;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_STTSEngine_ttsSetspeed(JNIEnv *env, jobject obj, jint speed) {
	speech_speed = speed;
	return 0;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_STTSEngine_ttsGetspeed(JNIEnv *env, jobject obj) {
	return speech_speed;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_STTSEngine_ttsExit(JNIEnv *env, jobject obj) {
	speech_stop();
	return 0;
}
