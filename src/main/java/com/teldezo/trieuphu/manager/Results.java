/*
 * Groups a nested enum of three outcome values: WIN, LOSE and TIE.
 */
package com.teldezo.trieuphu.manager;

public class Results {
    public static class Outcomes {

        public static enum Outcome {
            WIN, LOSE, TIE;
        }
    }
}
