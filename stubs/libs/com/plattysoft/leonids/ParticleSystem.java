/*
 * Stand-in for Leonids' ParticleSystem (com.plattysoft.leonids). It accepts the configuration and
 * emit calls and draws no particles. It keeps no
 * reference to the activity or the emitter views, so nothing outlives the screen.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;

public class ParticleSystem {

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        return this;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        return this;
    }

    /** Would emit particlesPerSecond from the view until stopped; draws nothing here. */
    public void emit(View emitter, int particlesPerSecond) {
    }

    /** Would emit one burst of numParticles from the view; draws nothing here. */
    public void oneShot(View emitter, int numParticles) {
    }

    public void stopEmitting() {
    }
}
