package com.fenlenix.de.utility.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks methods/constructors/attributes/parameters that can be removed
 * from the binary when building a release version of the APK.
 */
@Target({
	// Without @Retention this stays in class files but is invisible to reflection.
	ElementType.METHOD, 
	ElementType.CONSTRUCTOR,
	ElementType.FIELD,
	ElementType.PARAMETER})
public @interface RemovableInRelease {
	
}
