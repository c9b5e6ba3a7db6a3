package app.service.program;

/**
 * Plain holder for one radio channel and its current program.
 */
public class RadioChannel {

    public int id;

    public String title;

    public String streamUrl;

    public String logoUrl;

    public boolean isDefault;

    public boolean comingSoon;

    public Program program;
}
