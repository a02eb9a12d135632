/*
 * Declares an empty final class with no members.
 */
package com.peltetra.Util;

public final class PermissionsChecker$$ExternalSyntheticApiModelOutline0 {
}
