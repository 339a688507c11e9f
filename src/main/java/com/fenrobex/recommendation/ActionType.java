package com.fenrobex.recommendation;

/**
 * Kind of a RecommendationAction; decides how its data string is read.
 */
public enum ActionType {
    OPEN_SCREEN,   // open a Minecraft screen (video settings etc.)
    COPY_TEXT,     // copy text to clipboard
    SAVE_REPORT,   // save a report
    OPEN_URL,      // open a link
    CHAT_GUIDANCE  // print steps in chat
}
