package com.qualevel.solrebex.model.solrebex.network;

import com.qualevel.solrebex.model.solrebex.genre.Genre;
import com.qualevel.solrebex.model.solrebex.genre.Nature;
import com.qualevel.solrebex.model.solrebex.genre.Type;

import java.util.List;

/**
 * Description: Get filters of all programmes
 */
public class ProgrammesFiltersResp {
    /** genre list */
    public List<Genre> ProgGenre;

    /** nature list */
    public List<Nature> ProgNature;

    /** type list */
    public List<Type> ProgType;

}
