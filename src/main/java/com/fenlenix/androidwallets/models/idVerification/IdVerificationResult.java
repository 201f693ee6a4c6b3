/*
 * Immutable ID verification outcome: a DONE or REJECTED state with an optional Bundle.
 */
package com.fenlenix.androidwallets.models.idVerification;

import android.os.Bundle;

public class IdVerificationResult {

    private State state;

    private Bundle data;

    public Bundle getData() {
        return data;
    }

    /**
     * Leaves data null; getData then returns null.
     */
    public IdVerificationResult(State state) {
        this.state = state;
    }

    public IdVerificationResult(State state, Bundle data) {
        this.state = state;
        this.data = data;
    }


    public State getState() {
        return state;
    }

    public enum State {
        DONE, REJECTED
    }
}
