/*
 * An integer list seeded with 105 at construction; later adds or removals behave as in any
 * ArrayList.
 */
package com.sylavex;

import com.sylavex.allpos.controller.AllPosClient;

import java.util.ArrayList;

/**
 * A list containing only code 105
 *
 */
public final class Code105List extends ArrayList<Integer> {

	private AllPosClient allPosClient;

	public Code105List(AllPosClient aAllPosClient)
	{
		this.add(105);
	}
	
}
