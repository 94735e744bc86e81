/*
 * Float evaluator that eases from start to end along a back-out curve, going past the end value
 * before it settles on it.
 */
package cn.ac.ia.iot.sportshealth.fitness.equipments.dialog;

import android.animation.TypeEvaluator;

public class KickBackAnimator implements TypeEvaluator<Float> {

    private final float overshoot = 1.70158f;
    float mDuration;

    public KickBackAnimator() {
        mDuration = 0.0f;
    }

    public void setDuration(float d) {
        mDuration = d;
    }

    @Override
    public Float evaluate(float fraction, Float startValue, Float endValue) {
        return calculate(mDuration * fraction, startValue, endValue - startValue, mDuration);
    }

    public Float calculate(float t, float b, float c, float d) {
        // t / d equals the animation fraction, so d scales t and is divided back out. From
        // fraction 0 to 1, t runs from -1 to 0: at 0 the result is b, at 1 it is b + c, and at 0.8
        // the factor is about 1.046, roughly 4.6% past the end.
        float postFix = t = t / d - 1;
        return c * ((postFix) * t * ((overshoot + 1) * t + overshoot) + 1) + b;
    }
}
