/*
 * Plain holder that pairs one Genre with a list of Programme objects.
 */
package com.qualevel.solrebex.model.solrebex.genre;

import com.qualevel.solrebex.model.solrebex.program.Programme;

import java.util.List;

public class ProgrammesGenre {

    public Genre genre;
    public List<Programme> programmes;


}
