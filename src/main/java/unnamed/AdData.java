package unnamed;

/** An ad a placement loaded, as the ad mediation SDK hands it over (none fills here). */
public abstract class AdData {
    public abstract BaseAdHolder getHolder();

    public abstract AdInfo getInfo();

    /** Called once the ad's view is first on screen. */
    public abstract void onShown();

    public abstract void destroy();
}
