/*
 * An empty class with no fields or methods, so an instance carries no data.
 */
package cn.lanvenix.qianxun.domain;

public class Share {
}
