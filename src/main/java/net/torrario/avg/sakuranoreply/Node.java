package net.torrario.avg.sakuranoreply;

/**
 * 構文木のノードです。
 * 
 */
class Node {
	/** 式 */
	String expression;
	/** 左側の子ノード */
	Node left;
	/** 右側の子ノード */
	Node right;
}
