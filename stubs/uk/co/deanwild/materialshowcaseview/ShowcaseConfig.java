/*
 * Stand-in for MaterialShowcaseView, which no registry serves: how a showcase sequence is shown.
 */
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
