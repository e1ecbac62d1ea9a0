/*
 * Holds a list of integers and three int fields, all private and reachable only from inside the
 * class.
 */
package com.ali.painting.model;

import java.util.ArrayList;

public class PathBean{
	private ArrayList<Integer> pathList;
	private int type;
	private int arg1;
	private int arg2;
}
