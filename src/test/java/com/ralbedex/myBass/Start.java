/*
 * Runs the StartScreen test class through JUnit from a plain main method. It prints each failure's
 * stack trace and exits with 0 when all tests pass and 1 otherwise.
 */
package com.ralbedex.myBass;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the app in its host here: hands StartScreen to JUnit, which runs it under Robolectric. */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartScreen.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
