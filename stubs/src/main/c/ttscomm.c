/*
 * Stand-in of the native library "ttscomm" of the braille assistant (002_irt), which most.Main
 * loads (or the JVM, see Agent_OnLoad): the speech engine behind hu.lanlerex.irt.most.tts.TTSEngine
 * and LoquendoTTS (speech.c), and the sound device behind hu.lanlerex.irt.most.pda.PDASoundPlayer,
 * which only prints what it is asked to play.
 */
#include <jni.h>
#include <stdio.h>

#include "speech.h"

static int substitute(JNIEnv *env, jstring file) {
	const char *s = (*env)->GetStringUTFChars(env, file, NULL);
	int ret;
	if (!s) return -1;
	ret = speech_substitute(s);
	(*env)->ReleaseStringUTFChars(env, file, s);
	return ret;
}

/* hu.lanlerex.irt.most.tts.TTSEngine */

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_init(JNIEnv *env, jobject obj) {
	speech_init();
	return 0;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsSay(JNIEnv *env, jobject obj, jstring text) {
	return speech_say_java(env, text);
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsStop(JNIEnv *env, jobject obj) {
	speech_stop();
	return 0;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsSetspeed(JNIEnv *env, jobject obj, jint speed) {
	speech_speed = speed;
	return 0;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsGetspeed(JNIEnv *env, jobject obj) {
	return speech_speed;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsSetpitch(JNIEnv *env, jobject obj, jint pitch) {
	speech_pitch = pitch;
	return 0;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsGetpitch(JNIEnv *env, jobject obj) {
	return speech_pitch;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsSetvolume(JNIEnv *env, jobject obj, jint volume) {
	speech_volume = volume;
	return 0;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsGetvolume(JNIEnv *env, jobject obj) {
	return speech_volume;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsActivateStringSubstitution(JNIEnv *env, jobject obj, jstring file) {
	return substitute(env, file);
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_ttsDeactivateStringSubstitution(JNIEnv *env, jobject obj) {
	speech_no_substitution();
}

JNIEXPORT jboolean JNICALL Java_hu_lanlerex_irt_most_tts_TTSEngine_waitForTTS(JNIEnv *env, jobject obj) {
	return speech_busy() ? JNI_TRUE : JNI_FALSE;
}

/* hu.lanlerex.irt.most.tts.LoquendoTTS: its volume is 0..100 */

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_Init(JNIEnv *env, jobject obj) {
	speech_init();
	return 0;
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_Say(JNIEnv *env, jobject obj, jstring text) {
	speech_say_java(env, text);
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_SayComplete(JNIEnv *env, jobject obj, jstring text) {
	if (speech_say_java(env, text) == 0) speech_wait();
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_Stop(JNIEnv *env, jobject obj) {
	speech_stop();
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_SetSpeed(JNIEnv *env, jobject obj, jint speed) {
	speech_speed = speed;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_GetSpeed(JNIEnv *env, jobject obj) {
	return speech_speed;
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_SetPitch(JNIEnv *env, jobject obj, jint pitch) {
	speech_pitch = pitch;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_GetPitch(JNIEnv *env, jobject obj) {
	return speech_pitch;
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_SetVolume(JNIEnv *env, jobject obj, jint volume) {
	speech_volume = volume / 25 - 2;
}

JNIEXPORT jint JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_GetVolume(JNIEnv *env, jobject obj) {
	return 25 * (speech_volume + 2);
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_ActivateSubstitution(JNIEnv *env, jobject obj, jstring file) {
	substitute(env, file);
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_tts_LoquendoTTS_DeactivateSubstitution(JNIEnv *env, jobject obj) {
	speech_no_substitution();
}

/* hu.lanlerex.irt.most.pda.PDASoundPlayer */

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_pda_PDASoundPlayer_Play(JNIEnv *env, jobject obj, jstring file) {
	const char *s = (*env)->GetStringUTFChars(env, file, NULL);
	if (!s) return;
	printf("[sound] play %s\n", s);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, file, s);
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_pda_PDASoundPlayer_Stop(JNIEnv *env, jobject obj) {
	printf("[sound] stop\n");
	fflush(stdout);
}

JNIEXPORT void JNICALL Java_hu_lanlerex_irt_most_pda_PDASoundPlayer_Beep(JNIEnv *env, jobject obj) {
	printf("[sound] beep\n");
	fflush(stdout);
}

/* Lets the JVM load this library at its start (-agentpath:dlls/libttscomm.so) for a class run
 * without most.Main, such as PDASoundPlayer.main: the JVM looks native methods up in its agent
 * libraries too. */
JNIEXPORT jint JNICALL Agent_OnLoad(JavaVM *vm, char *options, void *reserved) {
	return 0;
}
