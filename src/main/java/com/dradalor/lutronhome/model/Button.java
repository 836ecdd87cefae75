package com.dradalor.lutronhome.model;

/**
 * A keypad button.
 */
public class Button {
}
