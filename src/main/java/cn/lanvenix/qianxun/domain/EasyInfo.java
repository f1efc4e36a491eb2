/*
 * A two-valued outcome flag, SUCCESS or FAIL, that carries no extra data.
 */
package cn.lanvenix.qianxun.domain;

public enum EasyInfo {
	SUCCESS, FAIL
}
