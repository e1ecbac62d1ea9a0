package com.ali.painting.model;

/**
 * A row of the ranking list that marks a period instead of holding a note; the ranking screen
 * opens no note page for it.
 */
public class BillNoteNumber extends Note {
}
