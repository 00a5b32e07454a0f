/*
 * Stand-in for the Renju solver engine, the native library `kernel` that FrontEnd loads.
 * No package serves that engine and it would outgrow all its callers, so this file only keeps the
 * game (board size, moves, settings), draws it through FrontEnd.drawPoly, opens and saves it, and
 * answers FrontEnd's events. It searches nothing: the search depth is only kept.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define MAXN 19
#define BOARD_COLOUR ((jint) 0xFFDCB35C)
#define LINE_COLOUR ((jint) 0xFF000000)
#define BLACK_COLOUR ((jint) 0xFF000000)
#define WHITE_COLOUR ((jint) 0xFFFFFFFF)

/* events: FrontEnd's keys and the ids of the toolbar and menu items */
enum { EV_BACK = 5, EV_TIMER = 8, EV_MENU = 12, LEFT_BUTTON = 0x200,
	ID_NEW = 101, ID_OPEN, ID_SAVE, ID_SETTINGS, ID_MENU, ID_QUIT };
/* FrontEnd's dialog tags and field types, and the settings dialog's view ids */
enum { CFG_SETTINGS = 0 };
enum { C_STRING, C_CHOICES, C_BOOLEAN, C_MESSAGE };
enum { F_SIZE = 1, F_BLACK, F_DEPTH, F_NOTE };

/* corners of a stone, 16 of them, as cosines times 1000 */
static const int circle[16] = { 1000, 924, 707, 383, 0, -383, -707, -924, -1000, -924, -707, -383, 0, 383, 707, 924 };

static jobject frontend, boardview;
static int side;
static int n, black_first, depth;
static int moves, mx[MAXN * MAXN], my[MAXN * MAXN];

static jmethodID method(JNIEnv *env, jobject o, const char *name, const char *sig)
{
	jclass c = (*env)->GetObjectClass(env, o);
	jmethodID m = (*env)->GetMethodID(env, c, name, sig);
	(*env)->DeleteLocalRef(env, c);
	return m;
}

static jstring translated(JNIEnv *env, const char *s)
{
	jstring t = (*env)->NewStringUTF(env, s);
	jstring r = (*env)->CallObjectMethod(env, frontend, method(env, frontend, "gettext", "(Ljava/lang/String;)Ljava/lang/String;"), t);
	(*env)->DeleteLocalRef(env, t);
	return r;
}

static void message(JNIEnv *env, const char *s)
{
	jstring t = translated(env, s);
	(*env)->CallVoidMethod(env, frontend, method(env, frontend, "plainMessage", "(Ljava/lang/String;)V"), t);
	(*env)->DeleteLocalRef(env, t);
}

/* draw is FrontEnd.drawPoly, looked up once a redraw */
static void poly(JNIEnv *env, jmethodID draw, const jint *points, int count, jint line, jint fill)
{
	jintArray a = (*env)->NewIntArray(env, count);
	(*env)->SetIntArrayRegion(env, a, 0, count, points);
	(*env)->CallVoidMethod(env, frontend, draw, a, 0, 0, line, fill);
	(*env)->DeleteLocalRef(env, a);
}

/* where line i of the board lies in the bitmap */
static int pos(int i)
{
	return (i + 1) * side / (n + 1);
}

static int taken(const int *xs, const int *ys, int count, int x, int y)
{
	for (int k = 0; k < count; k++)
		if (xs[k] == x && ys[k] == y)
			return 1;
	return 0;
}

static void redraw(JNIEnv *env)
{
	const jint square[8] = { 0, 0, side, 0, side, side, 0, side };
	const int r = side / (n + 1) * 2 / 5;
	jmethodID draw = method(env, frontend, "drawPoly", "([IIIII)V");
	poly(env, draw, square, 8, BOARD_COLOUR, BOARD_COLOUR);
	for (int i = 0; i < n; i++) {
		const jint across[4] = { pos(0), pos(i), pos(n - 1), pos(i) };
		const jint down[4] = { pos(i), pos(0), pos(i), pos(n - 1) };
		poly(env, draw, across, 4, LINE_COLOUR, LINE_COLOUR);
		poly(env, draw, down, 4, LINE_COLOUR, LINE_COLOUR);
	}
	for (int k = 0; k < moves; k++) {
		jint stone[32];
		for (int j = 0; j < 16; j++) {
			stone[2 * j] = pos(mx[k]) + r * circle[j] / 1000;
			stone[2 * j + 1] = pos(my[k]) + r * circle[(j + 12) % 16] / 1000;
		}
		/* the first stone is black when black moves first; the colours alternate */
		poly(env, draw, stone, 32, LINE_COLOUR, ((k % 2 == 0) == black_first) ? BLACK_COLOUR : WHITE_COLOUR);
	}
}

/* a stone on the point nearest to x, y in the bitmap */
static void play(JNIEnv *env, int x, int y)
{
	if (x < 0 || y < 0)
		return;
	x = (2 * x * (n + 1) + side) / (2 * side) - 1;
	y = (2 * y * (n + 1) + side) / (2 * side) - 1;
	if (x < 0 || x >= n || y < 0 || y >= n)
		return;
	if (taken(mx, my, moves, x, y)) {
		message(env, "Occupied");
		return;
	}
	mx[moves] = x;
	my[moves++] = y;
	redraw(env);
}

static void quit(JNIEnv *env)
{
	(*env)->CallVoidMethod(env, frontend, method(env, frontend, "quit", "(Z)V"), JNI_FALSE);
}

static void add_field(JNIEnv *env, int id, int type, const char *name, const char *value, int value2)
{
	jstring t = translated(env, name);
	jstring v = (*env)->NewStringUTF(env, value);
	(*env)->CallVoidMethod(env, frontend, method(env, frontend, "dialogAdd", "(IILjava/lang/String;Ljava/lang/String;I)V"), id, type, t, v, value2);
	(*env)->DeleteLocalRef(env, t);
	(*env)->DeleteLocalRef(env, v);
}

static void settings(JNIEnv *env)
{
	char d[12];
	jstring title = translated(env, "Settings");
	(*env)->CallVoidMethod(env, frontend, method(env, frontend, "dialogInit", "(ILjava/lang/String;)V"), CFG_SETTINGS, title);
	(*env)->DeleteLocalRef(env, title);
	add_field(env, F_SIZE, C_CHOICES, "Board size", "|15|19", n == 19);
	add_field(env, F_BLACK, C_BOOLEAN, "Black moves first", "", black_first);
	snprintf(d, sizeof d, "%d", depth);
	add_field(env, F_DEPTH, C_STRING, "Search depth", d, 0);
	add_field(env, F_NOTE, C_MESSAGE, "Changing the board size clears the board.", "", 0);
	(*env)->CallVoidMethod(env, frontend, method(env, frontend, "dialogShow", "()V"));
}

JNIEXPORT void JNICALL Java_com_tallatia_renjusolver_FrontEnd_jniInit(JNIEnv *env, jobject thiz, jobject bv)
{
	jclass c = (*env)->GetObjectClass(env, bv);
	if (frontend) {
		(*env)->DeleteGlobalRef(env, frontend);
		(*env)->DeleteGlobalRef(env, boardview);
	}
	frontend = (*env)->NewGlobalRef(env, thiz);
	boardview = (*env)->NewGlobalRef(env, bv);
	side = (*env)->GetStaticIntField(env, c, (*env)->GetStaticFieldID(env, c, "SIDE", "I"));
	(*env)->DeleteLocalRef(env, c);
	n = 15;
	black_first = 1;
	depth = 4;
	moves = 0;
	redraw(env);
}

static void add_action(JNIEnv *env, jobject bar, int id, int tile, const char *text)
{
	jstring t = translated(env, text);
	(*env)->CallVoidMethod(env, bar, method(env, bar, "addAction", "(IILjava/lang/CharSequence;)V"), id, tile, t);
	(*env)->DeleteLocalRef(env, t);
}

static jobject add_toolbar(JNIEnv *env, jobject rebar, int id, const char *text)
{
	jstring t = translated(env, text);
	jobject bar = (*env)->CallObjectMethod(env, rebar, method(env, rebar, "addToolBar", "(IILjava/lang/CharSequence;)Lcom/tallatia/renjusolver/ToolBar;"), id, 0, t);
	(*env)->DeleteLocalRef(env, t);
	return bar;
}

JNIEXPORT void JNICALL Java_com_tallatia_renjusolver_FrontEnd_jniCreateRebar(JNIEnv *env, jobject thiz, jobject rebar)
{
	jobject bar = add_toolbar(env, rebar, 1, "Game");
	add_action(env, bar, ID_NEW, 0, "New");
	add_action(env, bar, ID_OPEN, 1, "Open");
	add_action(env, bar, ID_SAVE, 2, "Save");
	bar = add_toolbar(env, rebar, 2, "Tools");
	add_action(env, bar, ID_SETTINGS, 3, "Settings");
	add_action(env, bar, ID_MENU, 4, "Menu");
}

JNIEXPORT void JNICALL Java_com_tallatia_renjusolver_FrontEnd_jniCreateMenu(JNIEnv *env, jobject thiz, jobject menu)
{
	static const int ids[2] = { ID_SETTINGS, ID_QUIT };
	static const char *texts[2] = { "Settings", "Quit" };
	jmethodID add = method(env, menu, "add", "(IIILjava/lang/CharSequence;)Landroid/view/MenuItem;");
	for (int i = 0; i < 2; i++) {
		jstring t = translated(env, texts[i]);
		(*env)->DeleteLocalRef(env, (*env)->CallObjectMethod(env, menu, add, 0, ids[i], i, t));
		(*env)->DeleteLocalRef(env, t);
	}
}

JNIEXPORT void JNICALL Java_com_tallatia_renjusolver_FrontEnd_jniDoConfig(JNIEnv *env, jobject thiz)
{
	settings(env);
}

JNIEXPORT void JNICALL Java_com_tallatia_renjusolver_FrontEnd_jniDoEvent(JNIEnv *env, jobject thiz, jint event, jint key, jint data)
{
	switch (event) {
	case ID_NEW:
		moves = 0;
		redraw(env);
		break;
	case ID_OPEN:
	case ID_SAVE:
		(*env)->CallVoidMethod(env, frontend, method(env, frontend, "jopenFileDialog", "(I)V"), event == ID_SAVE);
		break;
	case ID_SETTINGS:
		settings(env);
		break;
	case ID_MENU:
		(*env)->CallVoidMethod(env, frontend, method(env, frontend, "sendKey", "(III)V"), 0, 0, EV_MENU);
		break;
	case ID_QUIT:
		quit(env);
		break;
	case EV_BACK:
		if (moves == 0) {
			quit(env);
			break;
		}
		moves--;
		redraw(env);
		break;
	case LEFT_BUTTON:
		play(env, key, data);
		break;
	case EV_TIMER:
	default:
		break;
	}
}

/* mode 1 writes the game: the board size, then "column row" a move; mode 0 reads such a file */
JNIEXPORT void JNICALL Java_com_tallatia_renjusolver_FrontEnd_jniReadWriteFile(JNIEnv *env, jobject thiz, jstring filepath, jint mode)
{
	const char *p = (*env)->GetStringUTFChars(env, filepath, NULL);
	FILE *f = fopen(p, mode ? "w" : "r");
	static int xs[MAXN * MAXN], ys[MAXN * MAXN];
	int size, count = 0, x, y, ok, got;

	(*env)->ReleaseStringUTFChars(env, filepath, p);
	if (!f) {
		message(env, "Can't open the file.");
		return;
	}
	if (mode) {
		fprintf(f, "%d\n", n);
		for (int k = 0; k < moves; k++)
			fprintf(f, "%d %d\n", mx[k], my[k]);
		fclose(f);
		message(env, "Saved");
		return;
	}
	ok = fscanf(f, "%d", &size) == 1 && (size == 15 || size == 19);
	while (ok && (got = fscanf(f, "%d %d", &x, &y)) != EOF) {
		ok = got == 2 && x >= 0 && x < size && y >= 0 && y < size && !taken(xs, ys, count, x, y);
		if (ok) {
			xs[count] = x;
			ys[count++] = y;
		}
	}
	fclose(f);
	if (!ok) {
		message(env, "Not a game file.");
		return;
	}
	n = size;
	moves = count;
	memcpy(mx, xs, sizeof mx);
	memcpy(my, ys, sizeof my);
	redraw(env);
}

JNIEXPORT void JNICALL Java_com_tallatia_renjusolver_FrontEnd_jniGetDialogInfo(JNIEnv *env, jobject thiz, jobject w, jint tag)
{
	jmethodID find = method(env, w, "findViewById", "(I)Landroid/view/View;");
	jobject v;
	jstring s;
	const char *c;
	int size, d = 0, len, ok;

	if (tag != CFG_SETTINGS)
		return;
	v = (*env)->CallObjectMethod(env, w, find, F_SIZE);
	size = (*env)->CallIntMethod(env, v, method(env, v, "getSelectedItemPosition", "()I")) == 1 ? 19 : 15;
	v = (*env)->CallObjectMethod(env, w, find, F_BLACK);
	black_first = (*env)->CallBooleanMethod(env, v, method(env, v, "isChecked", "()Z"));
	v = (*env)->CallObjectMethod(env, w, find, F_DEPTH);
	v = (*env)->CallObjectMethod(env, v, method(env, v, "getText", "()Ljava/lang/CharSequence;"));
	s = (*env)->CallObjectMethod(env, v, method(env, v, "toString", "()Ljava/lang/String;"));
	c = (*env)->GetStringUTFChars(env, s, NULL);
	len = strlen(c);
	ok = len > 0 && len <= 2;
	for (int i = 0; i < len; i++) {
		ok = ok && c[i] >= '0' && c[i] <= '9';
		if (ok)
			d = d * 10 + c[i] - '0';
	}
	(*env)->ReleaseStringUTFChars(env, s, c);
	if (ok && d >= 1)
		depth = d;
	else
		message(env, "The search depth must be a whole number from 1 to 99.");
	if (size != n) {
		n = size;
		moves = 0;
	}
	redraw(env);
}
