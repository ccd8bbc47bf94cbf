/*
 * Pairs a prime-lens value with a selected flag and orders objects by that value, which is
 * compared in hundredths.
 */
package com.jalmeto.cadrage.viewfinder.objects;

public class PrimeLensesObject implements Comparable<PrimeLensesObject> {
        public float primelense;
        public boolean selected;

        public PrimeLensesObject(float primelense, boolean selected) {
            this.primelense = primelense;
            this.selected = selected;
        }

        @Override
        public int compareTo(PrimeLensesObject other) {
            // Scales both values by 100 and truncates the difference: 35.5 against 35 gives 50, so
            // it sorts after, while values less than 0.01 apart give 0 and count as equal.
            return (int)(this.primelense*100 - other.primelense*100);
        }
    }
