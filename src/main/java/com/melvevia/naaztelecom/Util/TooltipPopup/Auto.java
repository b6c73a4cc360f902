package com.melvevia.naaztelecom.Util.TooltipPopup;

/**
 * Positioning options for a tooltip that chooses its position automatically.
 */
public
enum Auto
{
    /**
     * Tooltip will decide for itself where to show.
     */
    AROUND,

    /**
     * Above and below.
     */
    UP_AND_DOWN,

    /**
     * Left and right.
     */
    LEFT_AND_RIGHT,
}
