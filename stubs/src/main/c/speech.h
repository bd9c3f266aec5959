/*
 * Stand-in speech engine shared by the stand-in native libraries of the braille assistant
 * (002_irt): the speech engines it was written for are not rebuilt. It prints what it is asked to
 * say and speaks it, in order, with espeak-ng where that is installed: to the speaker, or to
 * numbered WAV files in the folder MOST_SPEECH_DIR names.
 */
#ifndef SPEECH_H
#define SPEECH_H

#include <jni.h>

/* speed 0..9, pitch -1..1, volume -2..2, as the Java engines pass them */
extern int speech_speed, speech_pitch, speech_volume;

void speech_init(void);
void speech_say(const char *text);
/* speech_say of a Java string; -1 if it could not be read */
int speech_say_java(JNIEnv *env, jstring text);
void speech_stop(void);
int speech_busy(void);
void speech_wait(void);
/* the file lists, a line each, a text, a tab and what to say instead; 0 if it could be read */
int speech_substitute(const char *file);
void speech_no_substitution(void);

#endif
