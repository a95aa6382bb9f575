/*
 * Declares no fields or methods.
 */
package com.cysazo.stly.bean;

public class Bean_HomeList {
}
