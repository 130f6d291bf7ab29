/*
 * Converts a coordinate pair by inverting a gridded offset table, with two table formats loaded
 * from app assets. convert uses two flat int tables loaded by initTable2. convert2 uses per-column
 * origins plus byte deltas loaded by initTable, and tableValue rebuilds the values from them. Both
 * walk a 660 by 450 grid of 0.1-degree cells starting at 72 and 10, run ten fixed-point
 * iterations, and return null when a guess leaves the grid.
 */
package com.welmerex.mobiark.mdm.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class MarToWgs84 {
	
	/**
	 * 660 columns times 450 rows gives 297000 entries.
	 */
	static final int TABLESIZE = 297000;
	static int[] TableX, TableY;
	static boolean tableInit = false;
	static boolean oriInit = false;
	

	

	static int[][] ori = new int[2][660];
	static byte[][][] dx = new byte[2][450][660];


	static int ID(int i, int j) {
		// Row-major index: column i plus row j times the 660-wide row. For example, ID(3, 2) =
		// 1323.
		return j * 660 + i;
	}
	

	/**
	 * Any read or cast error ends the method silently and leaves tableInit false, so a later
	 * convert call tries again. If the x table loads but the y table fails, TableX keeps the
	 * loaded array.
	 */
	static void initTable2(Context context){
		String xdata = "data/x.oos";
		String ydata = "data/y.oos";
		
		InputStream is = null;
		try{
			is = context.getAssets().open(xdata);
			ObjectInputStream ois = new ObjectInputStream(is);
			
			
			TableX = (int[]) ois.readObject();
		}catch (Exception e){
			return;
		}
		finally
		{
			if(is!=null)
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		try{
			is = context.getAssets().open(ydata);
			ObjectInputStream ois = new ObjectInputStream(is);
			
			
			TableY = (int[]) ois.readObject();
		}catch (Exception e){
			return;
		}
		finally
		{
			if(is!=null)
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		tableInit = true;
	}
	
	/**
	 * On failure ori and dx keep their empty initial arrays. tableInit is shared with initTable2,
	 * so once either load succeeds initTable2 does not run again; initTable runs until its own load succeeds.
	 */
	static void initTable(Context context){
		String xdata = "data/oridx.oos";
		
		InputStream is = null;
		try{
			is = context.getAssets().open(xdata);
			ObjectInputStream ois = new ObjectInputStream(is);
			
			
			// The asset holds a two-element array: the per-column origins first, then the delta
			// cube.
			Object[] obs = (Object[]) ois.readObject();
			ori = (int[][]) obs[0];
			dx = (byte[][][]) obs[1];
			oriInit = true;
			
		}catch (Exception e){
			return;
		}
		finally
		{
			if(is!=null)
			{
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		tableInit = true;
	} 

	// Iteratively inverts the offset table by bilinear interpolation on a 0.1 degree grid
	public static double[] convert(double lat, double lon, Context context){
		
		if(!tableInit){
			initTable2(context);
		}

	

		double xtry = lat;
		double ytry = lon;

		// Each pass interpolates the table at the current guess. dx and dy are the table value
		// minus the guess, and the guess moves halfway toward lat minus dx and lon minus dy, so a
		// fixed point satisfies guess plus offset equal to the input. The local dx here shadows
		// the static dx array.
		for (int k = 0; k < 10; k++) {

			if (xtry < 72 || xtry > 137.90 || ytry < 10 || ytry > 54.90) {
				return null;
			}

			// Indices are capped at 658 and 448 so that i+1 and j+1 stay inside the 660 columns
			// and 450 rows. Example: xtry 116.35 gives i = 443 and t of about 0.5.
			int i = Math.min((int) ((xtry - 72.00) * 10), 658);
			int j = Math.min((int) ((ytry - 10.00) * 10), 448);

			// Table entries are scaled by 100000, so a stored 11635000 reads as 116.35.
			double x1 = TableX[ID(i, j)] / 100000.0;
			double y1 = TableY[ID(i, j)] / 100000.0;

			double x2 = TableX[ID(i + 1, j)] / 100000.0;
			double y2 = TableY[ID(i + 1, j)] / 100000.0;

			double x3 = TableX[ID(i + 1, j + 1)] / 100000.0;
			double y3 = TableY[ID(i + 1, j + 1)] / 100000.0;

			double x4 = TableX[ID(i, j + 1)] / 100000.0;
			double y4 = TableY[ID(i, j + 1)] / 100000.0;

			// t and u are the fractional positions within the cell, from 0 to 1, and serve as the
			// bilinear weights of the four corners.
			double t = (xtry - 72.0 - i * 0.1) * 10;
			double u = (ytry - 10.0 - j * 0.1) * 10;

			double dx = (1-t)*(1-u)*x1+(1-u)*t*x2+t*u*x3+(1-t)*u*x4-xtry;

			double dy = (1-t)*(1-u)*y1+(1-u)*t*y2+t*u*y3+(1-t)*u*y4-ytry;

			xtry = (xtry + lat - dx) / 2.0;
			ytry = (ytry + lon - dy) / 2.0;

		}
	
		double[] ds = new double[2];
		ds[0] = xtry;
		ds[1] = ytry;
		
		return ds;
	}


	public static double[] convert2(double lat, double lon, Context context){
		
		if(!oriInit){
			initTable(context);
		}

		double xtry = lat;
		double ytry = lon;

		for (int k = 0; k < 10; k++) {
			if (xtry < 72 || xtry > 137.90 || ytry < 10 || ytry > 54.90) {
				return null;
			}

			int i = Math.min((int) ((xtry - 72.00) * 10), 658);
			int j = (int) ((ytry - 10.00) * 10);

			double x1 = tableValue(0, i, j);
			double y1 = tableValue(1, i, j);

			double x2 = tableValue(0, i + 1, j);
			double y2 = tableValue(1, i + 1, j);

			double x3 = tableValue(0, i + 1, j + 1);
			double y3 = tableValue(1, i + 1, j + 1);

			double x4 = tableValue(0, i, j + 1);
			double y4 = tableValue(1, i, j + 1);

			double t = (xtry - 72.0 - i * 0.1) * 10;
			double u = (ytry - 10.0 - j * 0.1) * 10;

			double dx = (1 - t) * (1 - u) * x1 + (1 - u) * t * x2 + t * u * x3 + (1 - t) * u * x4 - xtry;

			double dy = (1 - t) * (1 - u) * y1 + (1 - u) * t * y2 + t * u * y3 + (1 - t) * u * y4 - ytry;

			xtry = (xtry + lat - dx) / 2.0;
			ytry = (ytry + lon - dy) / 2.0;

		}
		double[] ds = new double[2];
		ds[0] = xtry;
		ds[1] = ytry;

		return ds;
	}
	
	// Rebuilds a table value from the row origin plus accumulated deltas
	public static double tableValue(int xy, int x, int y)
	{
		// Row y's value is the origin plus the deltas of rows 0 to y-1 in column x, so each call
		// costs y steps. For the second table (xy 1), each step also adds 10000, which is 0.1
		// after scaling. Example: origin 1000000, deltas 5 and -3, y = 2, xy = 1 gives 1020002,
		// which is returned as 10.20002.
		int result=ori[xy][x];
		for(int i=0;i<y;i++)
		{
			result+=dx[xy][i][x];
			if(xy==1)
				result+=10000;
		}
			
		return result/100000.0;
	}

	
}
