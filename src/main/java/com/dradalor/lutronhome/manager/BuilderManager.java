/*
 * Singleton that holds the button and the programmable object under edit. Both start as null, and
 * callers set or clear them. The fields are plain, with no synchronization, and each is
 * independent of the other.
 */
package com.dradalor.lutronhome.manager;

import com.dradalor.lutronhome.model.Button;
import com.dradalor.lutronhome.model.ProgrammableObject;

/**
 * Holds what the builder is editing; null when nothing.
 */
public class BuilderManager {
    private static final BuilderManager INSTANCE = new BuilderManager();
    /**
     * Left as it is until a caller sets it again; nothing here resets it.
     */
    private Button currentButton;
    private ProgrammableObject currentProgrammableObject;

    public static BuilderManager getInstance() {
        return INSTANCE;
    }

    public Button getCurrentButton() {
        return currentButton;
    }

    public void setCurrentButton(Button currentButton) {
        this.currentButton = currentButton;
    }

    public ProgrammableObject getCurrentProgrammableObject() {
        return currentProgrammableObject;
    }

    public void setCurrentProgrammableObject(ProgrammableObject currentProgrammableObject) {
        this.currentProgrammableObject = currentProgrammableObject;
    }
}
