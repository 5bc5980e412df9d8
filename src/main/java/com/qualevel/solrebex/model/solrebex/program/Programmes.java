package com.qualevel.solrebex.model.solrebex.program;

/**
 * A row of the programme list reply. It has the same keys as a hot programme (slug, title,
 * images, latest episode, target), so it is one.
 */
public class Programmes extends HotProgramme {
}
