/*
 * Holds a fixed-size sequence of (source, target) index pairs with a running total cost; only the
 * first currentNode rows count. The copy constructor copies those rows into a new array of the
 * same size. prune sets the length and cost back to values the caller gives; later rows stay in
 * the array but are ignored.
 */
package thesis.morphing.vcp;

public class Path {
	public double cost;
	public int[][] path; // [0]: Vs; [1]: Vt
	public int currentNode;

	public Path(int maxSize) {
		cost=0.0;
		path=new int[maxSize][2];
		currentNode=0;
	}

	public Path(Path p) {
		this.cost=p.cost;
		this.path=new int[p.path.length][2];
		this.currentNode=p.currentNode;
		for (int i=0; i<currentNode; i++) {
			path[i][0]=p.path[i][0];
			path[i][1]=p.path[i][1];
		}
	}

	/**
	 * The array never grows, so adding more than maxSize nodes throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addNode(int s_i, int t_i, double cost) {
		path[currentNode][0]=s_i;
		path[currentNode][1]=t_i;
		currentNode++;
		this.cost+=cost;
	}

	public void prune(int nNodes, double oldCost) {
		currentNode=nNodes;
		cost=oldCost;
	}

	@Override
	public String toString() {
		String str="Path:";
		for (int i=0; i<currentNode; i++) {
			str+=" "+path[i][0]+"->"+path[i][1]+";";
		}
		str+="\nCost: "+cost;
		return str;
	}
}
