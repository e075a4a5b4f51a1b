/*
 * An integer list whose constructor puts 106 in as its first element.
 */
package com.sylavex;

import com.sylavex.allpos.controller.AllPosClient;

import java.util.ArrayList;

public final class Code106List extends ArrayList<Integer>{

	private AllPosClient allPosClient;

	public Code106List(AllPosClient aAllPosClient)
	{
		this.add(106);
	}
}
