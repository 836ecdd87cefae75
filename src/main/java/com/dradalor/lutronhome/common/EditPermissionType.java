/*
 * Edit level of a zone: none, tweak or build.
 */
package com.dradalor.lutronhome.common;

public enum EditPermissionType {
    None, Tweak, Build
}
