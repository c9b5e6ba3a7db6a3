/*
 * Plain holder for the program fields the parser keeps.
 */
package app.service.program;

public class Program {

    public String title;

    public String descriptionText;

    public String thumbnailUrl;

    public String startTime;

    public String endTime;
}
