/*
 * Envelope whose data is a plain string; KyzhManager parses every post response as this.
 */
package com.tellerel.sdk2.beans;

public class Code extends BaseBean<String> {
}
