package org.springframework.security.core.util;

/**
 * 系统常量定义类
 *
 */
public class Constant {

}
