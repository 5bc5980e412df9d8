/*
 * Pairs a public name with a public count, both left at their defaults until assigned.
 */
package com.qualevel.solrebex.model.custom;

public class ProgramTap {

    public String name;

    public int count;
}
