package com.dradalor.lutronhome.model;

/**
 * An object that the builder can program.
 */
public abstract class ProgrammableObject {
}
