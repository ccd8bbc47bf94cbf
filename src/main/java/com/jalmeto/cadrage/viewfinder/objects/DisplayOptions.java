/*
 * Holds the viewfinder overlay settings: six guideline switches, a line size code and two colors.
 * The constructor turns every switch off, sets line size 0 and fixes default colors. The two
 * string methods turn the switches and the line size into readable text.
 */
package com.jalmeto.cadrage.viewfinder.objects;

import android.graphics.Color;

public class DisplayOptions {

    private boolean CenterCross;
    private boolean ActionSafe;
    private boolean TitleSafe;
    private boolean GoldenRatio;
    private boolean Grid;
    private boolean RuleOfThirds;
    private int LineSize;
    /**
     * Both colors are packed color ints as returned by Color.parseColor.
     */
    private int overlaycolor;
    private int displaycolor;

    public DisplayOptions(){
        CenterCross = false;
        ActionSafe = false;
        TitleSafe = false;
        GoldenRatio = false;
        Grid = false;
        RuleOfThirds = false;
        LineSize = 0;
        displaycolor = Color.parseColor("#005c99" );
        overlaycolor = Color.parseColor("#FFFFFF" );
    }

    public boolean isCenterCross() {
        return CenterCross;
    }
    public void setCenterCross(boolean CenterCross) {
        this.CenterCross = CenterCross;
    }
    public boolean isActionSafe() {
        return ActionSafe;
    }
    public void setActionSafe(boolean ActionSafe) {
        this.ActionSafe = ActionSafe;
    }
    public boolean isTitleSafe() {
        return TitleSafe;
    }
    public void setTitleSafe(boolean TitleSafe) {
        this.TitleSafe = TitleSafe;
    }
    public boolean isGrid() {
        return Grid;
    }
    public void setGrid(boolean grid) {
        this.Grid = grid;
    }
    public boolean isRuleOfThirds() {
        return RuleOfThirds;
    }
    public void setRuleOfThirds(boolean RuleOfThirds) {
        this.RuleOfThirds = RuleOfThirds;
    }
    public boolean isGoldenRatio() {
        return GoldenRatio;
    }
    public void setGoldenRatio(boolean GoldenRatio) {
        this.GoldenRatio = GoldenRatio;
    }

    public int getOverlaycolor() {
        return overlaycolor;
    }

    public void setOverlaycolor(int overlaycolor) {
        this.overlaycolor = overlaycolor;
    }

    public int getDisplaycolor() {
        return displaycolor;
    }

    public void setDisplaycolor(int displaycolor) {
        this.displaycolor = displaycolor;
    }

    public int getLineSize() {
        return LineSize;
    }

    public void setLineSize(int lineSize) {
        this.LineSize = lineSize;
    }

    /**
     * returns a string with all displayed guidelines enumerated
     * @return comma-separated names of the enabled guidelines
     */
    public String getString(){
        // Each enabled option appends its name and ", ", except Golden Ratio, which comes last
        // without one. A trailing ", " is then cut, so Center Cross and Grid give "Center Cross,
        // Grid". With nothing enabled the result is an empty string.
        String displayOptions = "";

        if (CenterCross) displayOptions += "Center Cross, ";
        if (ActionSafe) displayOptions += "Action Safe, ";
        if (TitleSafe) displayOptions += "Title Safe, ";
        if (Grid) displayOptions += "Grid, ";
        if (RuleOfThirds) displayOptions += "Rule of Thirds, ";
        if (GoldenRatio) displayOptions += "Golden Ratio";

        if (displayOptions.endsWith(", ")) {
            displayOptions = displayOptions.substring(0, displayOptions.length() - 2);
        }
        return displayOptions;
    }

    public String getLineSizeString(){
        // 1 gives "medium" and 2 gives "bold"; 0 and any other value stay "thin".
        String lineWidth = "thin";
        if (LineSize == 1) lineWidth = "medium";
        if (LineSize == 2) lineWidth = "bold";
        return lineWidth;
    }
    
}
