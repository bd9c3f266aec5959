/*
 * Stand-in speech engine for the braille assistant's native libraries (see speech.h): a queue of
 * texts spoken one after another by a thread of its own.
 */
#include "speech.h"

#include <pthread.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

int speech_speed = 4, speech_pitch = 0, speech_volume = 0;

struct item {
	char *text;
	struct item *next;
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static struct item *head, *tail;
static int speaking, started, no_espeak, files;
static pid_t child;
static char *subst[256][2];
static int nsubst;

/* runs espeak-ng on text and waits for it; stop() kills it */
static void speak(const char *text, int speed, int pitch, int volume) {
	char s[16], p[16], a[16], file[4096];
	char *argv[13] = { "espeak-ng", "-v", "hu", "-s", s, "-p", p, "-a", a, "--stdin", NULL, NULL, NULL };
	const char *dir = getenv("MOST_SPEECH_DIR");
	int fd[2];
	pid_t pid;
	posix_spawn_file_actions_t actions;

	if (no_espeak || pipe(fd) != 0) return;
	snprintf(s, sizeof s, "%d", 80 + 20 * speed);
	snprintf(p, sizeof p, "%d", 50 + 25 * pitch);
	snprintf(a, sizeof a, "%d", 100 + 40 * volume);
	if (dir && *dir) {
		mkdir(dir, 0777);
		snprintf(file, sizeof file, "%s/speech-%04d.wav", dir, ++files);
		argv[9] = "-w";
		argv[10] = file;
		argv[11] = "--stdin";
	}
	posix_spawn_file_actions_init(&actions);
	posix_spawn_file_actions_adddup2(&actions, fd[0], 0);
	posix_spawn_file_actions_addclose(&actions, fd[1]);
	pthread_mutex_lock(&lock);
	if (posix_spawnp(&pid, "espeak-ng", &actions, NULL, argv, environ) != 0) {
		no_espeak = 1;
		pid = 0;
		fprintf(stderr, "[tts] espeak-ng not found: text is only printed\n");
	}
	child = pid;
	pthread_mutex_unlock(&lock);
	posix_spawn_file_actions_destroy(&actions);
	close(fd[0]);
	if (pid > 0 && write(fd[1], text, strlen(text)) < 0) perror("[tts] espeak-ng");
	close(fd[1]);
	if (pid > 0) waitpid(pid, NULL, 0);
}

static void *run(void *unused) {
	for (;;) {
		struct item *it;
		int s, p, v;
		pthread_mutex_lock(&lock);
		while (!head) pthread_cond_wait(&changed, &lock);
		it = head;
		head = it->next;
		if (!head) tail = NULL;
		speaking = 1;
		s = speech_speed;
		p = speech_pitch;
		v = speech_volume;
		pthread_mutex_unlock(&lock);
		speak(it->text, s, p, v);
		free(it->text);
		free(it);
		pthread_mutex_lock(&lock);
		speaking = 0;
		child = 0;
		pthread_cond_broadcast(&changed);
		pthread_mutex_unlock(&lock);
	}
	return unused;
}

void speech_init(void) {
	pthread_t thread;
	pthread_mutex_lock(&lock);
	if (!started && pthread_create(&thread, NULL, run, NULL) == 0) {
		pthread_detach(thread);
		started = 1;
	}
	pthread_mutex_unlock(&lock);
}

/* a copy of text with every from replaced by to */
static char *replace(char *text, const char *from, const char *to) {
	size_t lf = strlen(from), lt = strlen(to), n = 0;
	char *p, *out, *o;
	for (p = strstr(text, from); p; p = strstr(p + lf, from)) n++;
	out = o = malloc(strlen(text) + n * lt + 1);
	for (p = text; n > 0; n--) {
		char *q = strstr(p, from);
		memcpy(o, p, q - p);
		o += q - p;
		memcpy(o, to, lt);
		o += lt;
		p = q + lf;
	}
	strcpy(o, p);
	free(text);
	return out;
}

void speech_say(const char *text) {
	struct item *it = malloc(sizeof *it);
	int i;
	speech_init();
	it->text = strdup(text);
	it->next = NULL;
	pthread_mutex_lock(&lock);
	for (i = 0; i < nsubst; i++) it->text = replace(it->text, subst[i][0], subst[i][1]);
	printf("[tts] %s\n", it->text);
	fflush(stdout);
	if (tail) tail->next = it;
	else head = it;
	tail = it;
	pthread_cond_broadcast(&changed);
	pthread_mutex_unlock(&lock);
}

int speech_say_java(JNIEnv *env, jstring text) {
	const char *s = (*env)->GetStringUTFChars(env, text, NULL);
	if (!s) return -1;
	speech_say(s);
	(*env)->ReleaseStringUTFChars(env, text, s);
	return 0;
}

void speech_stop(void) {
	pthread_mutex_lock(&lock);
	while (head) {
		struct item *it = head;
		head = it->next;
		free(it->text);
		free(it);
	}
	tail = NULL;
	if (child > 0) kill(child, SIGKILL);
	pthread_mutex_unlock(&lock);
}

int speech_busy(void) {
	int busy;
	pthread_mutex_lock(&lock);
	busy = head != NULL || speaking;
	pthread_mutex_unlock(&lock);
	return busy;
}

void speech_wait(void) {
	pthread_mutex_lock(&lock);
	while (head || speaking) pthread_cond_wait(&changed, &lock);
	pthread_mutex_unlock(&lock);
}

void speech_no_substitution(void) {
	pthread_mutex_lock(&lock);
	while (nsubst > 0) {
		nsubst--;
		free(subst[nsubst][0]);
		free(subst[nsubst][1]);
	}
	pthread_mutex_unlock(&lock);
}

int speech_substitute(const char *file) {
	char line[1024];
	FILE *f = fopen(file, "r");
	if (!f) return -1;
	speech_no_substitution();
	pthread_mutex_lock(&lock);
	while (nsubst < 256 && fgets(line, sizeof line, f)) {
		char *tab = strchr(line, '\t');
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == '#' || !tab || tab == line) continue;
		*tab = 0;
		subst[nsubst][0] = strdup(line);
		subst[nsubst][1] = strdup(tab + 1);
		nsubst++;
	}
	pthread_mutex_unlock(&lock);
	fclose(f);
	return 0;
}
