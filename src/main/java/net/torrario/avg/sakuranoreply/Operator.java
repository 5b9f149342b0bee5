/*
 * Holds a position, a size and a unary operator code; codes 1 to 3 pair with neg, ! and ~.
 */
package net.torrario.avg.sakuranoreply;

/**
 * 単項演算子の情報を保持するクラスです。
 * 
 */
class Operator {
	static final String STRNEG = "neg";
	static final String STRNOT = "!";
	static final String STRINV = "~";

	static final int NEG = 1;
	static final int NOT = 2;
	static final int INV = 3;

	/** 位置 */
	int pos;
	/** サイズ */
	int size;
	/** 演算子の種類 */
	int operator;
}
