/*
 * Countdown tied to one AdLoader. Once started, it ticks each second and does nothing on a tick.
 * When it finishes, it switches the owner to TIMEOUT only if the owner is still LOADING.
 */
package ad.report;

import android.os.CountDownTimer;

public final class TimeoutTimer extends CountDownTimer {
    public final AdLoader owner;

    public TimeoutTimer(AdLoader owner, long durationMs) {
        super(durationMs, 1000L);
        this.owner = owner;
    }

    @Override
    public final void onFinish() {
        AdLoader o = owner;
        if (o.state == AdState.LOADING) {
            o.setState(AdState.TIMEOUT);
        }
    }

    @Override
    public final void onTick(long remainingMs) {
        //nothing
    }

}
