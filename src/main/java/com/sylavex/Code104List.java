/*
 * An integer list that starts out holding exactly one value, 104.
 */
package com.sylavex;

import com.sylavex.allpos.controller.AllPosClient;

import java.util.ArrayList;

public final class Code104List extends ArrayList<Integer>{

	private AllPosClient allPosClient2;

	public Code104List(AllPosClient aAllPosClient) {
		this.add(104);
	}
}
