/*
 * Stores a directed graph as two lists kept in insertion order, plus an integer matrix. In the
 * matrix, the column is the start node's list index and the row is the edge's list index. Each
 * cell holds the end node's list index, or -1 where that edge does not leave that node. Adding a
 * node or edge appends to a list and resizes the matrix to nodes by edges, keeping earlier cells.
 * Lookups find a node by equals through indexOf, then scan that node's matrix column.
 */
package com.dorrifen.banking.commons.process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultProcessGraph<N extends Node, E extends Edge> implements Graph<N, E> {
    /**
     * A node's index in this list is its column in edgeMatrix.
     */
    private List<N> nodeList;
    /**
     * An edge's index in this list is its row in edgeMatrix; equal edges may be stored more than
     * once, each with its own row.
     */
    private List<E> edgeList;
    private IntMatrix edgeMatrix;

    public DefaultProcessGraph() {
        nodeList = new ArrayList<N>();
        edgeList = new ArrayList<E>();
        edgeMatrix = new IntMatrix(0, 0);
    }

    public boolean isEmpty() {
        return nodeList.isEmpty();
    }

    public List<N> getNodes() {
        return nodeList;
    }

    public List<E> getEdges() {
        return edgeList;
    }

    /**
     * Scans every edge row in the start node's column, where a non-negative cell means that edge
     * leaves start. Returns a new list, which is empty when start is absent because indexOf then
     * gives -1.
     */
    public List<E> getEdges(Node start) {
        int nodeIndex = nodeList.indexOf(start);
        List<E> edges = new ArrayList<E>();

        if (nodeIndex >= 0 && nodeIndex < edgeMatrix.cols) {
            for (int i = 0; i < edgeMatrix.rows; i++) {
                int endIndex = edgeMatrix.get(nodeIndex, i);

                if (endIndex >= 0 && i < edgeList.size()) {
                    edges.add(edgeList.get(i));
                }
            }
        }

        return edges;
    }

    /**
     * Returns the end node of the first edge that equals the given one and leaves start, or null.
     * Equal edges can sit in several rows, so a match that leaves another node reads a -1 cell and
     * the scan moves on.
     */
    public N getNode(N start, E edge) {
        Node node = null;
        int nodeIndex = nodeList.indexOf(start);
        for (int edgeIndex = 0; node == null && edgeIndex < edgeList.size(); edgeIndex++) {
            E candidate = edgeList.get(edgeIndex);
            if (!(edge == null ? candidate == null : edge.equals(candidate))) {
                continue;
            }

            if (nodeIndex >= 0 && nodeIndex < edgeMatrix.cols && edgeIndex >= 0 && edgeIndex < edgeMatrix.rows) {
                int endIndex = edgeMatrix.get(nodeIndex, edgeIndex);
                if (endIndex >= 0 && endIndex < nodeList.size()) {
                    node = nodeList.get(endIndex);
                }
            }
        }

        return (N) node;
    }

    /**
     * Works like getEdges(start) but keeps only edges the given list contains by equals, and
     * returns their end nodes in edge order. An end node reached by two kept edges appears twice.
     */
    public List<N> getNodes(N start, List<E> edges) {
        int nodeIndex = nodeList.indexOf(start);
        List<N> nodes = new ArrayList<N>();

        if (nodeIndex >= 0 && nodeIndex < edgeMatrix.cols) {
            for (int i = 0; i < edgeMatrix.rows; i++) {
                int endIndex = edgeMatrix.get(nodeIndex, i);

                if (endIndex >= 0 && i < edgeList.size() && edges.contains(edgeList.get(i))) {
                    nodes.add(nodeList.get(endIndex));
                }
            }
        }
        return nodes;
    }

    /**
     * A node equal to one already present is ignored, so it never gets a second column.
     */
    public void add(N node) {
        if (!nodeList.contains(node)) {
            addInternal(node);
        }
    }

    public void add(N start, E edge, N end) {
        if (!nodeList.contains(start)) {
            addInternal(start);
        }
        if (!nodeList.contains(end)) {
            addInternal(end);
        }
        // The edge is always appended, even when an equal edge already leaves start.
        addInternal(start, edge, end);
    }

    private void addInternal(N node) {
        nodeList.add(node);
        edgeMatrix.resize(nodeList.size(), edgeList.size());
    }

    /**
     * Both nodes are present by the time this runs, so indexOf resolves them to the stored equal
     * nodes and never returns -1 here.
     */
    private void addInternal(N start, E edge, N end) {
        int edgeIndex = edgeList.size();

        edgeList.add(edge);
        edgeMatrix.resize(nodeList.size(), edgeList.size());
        edgeMatrix.set(nodeList.indexOf(start), edgeIndex, nodeList.indexOf(end));
    }

    private static class IntMatrix {
        private int rows;
        private int cols;
        private int data[];

        /**
         * Cells live in one row-major array of width cols, and every cell starts at -1, meaning no
         * link.
         */
        public IntMatrix(int cols, int rows) {
            this.rows = rows;
            this.cols = cols;
            data = new int[cols * rows];
            Arrays.fill(data, -1);
        }

        private static int getIndex(int col, int row, int width) {
            // Example: with width 3, column 2 of row 1 sits at 1*3+2 = 5.
            return row * width + col;
        }

        public int get(int col, int row) {
            return data[getIndex(col, row, cols)];
        }

        public void set(int col, int row, int value) {
            data[getIndex(col, row, cols)] = value;
        }

        /**
         * Each kept row is copied to its new offset, because a change in width shifts where every
         * row starts. Example: growing from 2 columns by 2 rows to 3 columns moves row 1's two
         * cells from offset 2 to offset 3 and leaves the new column at -1.
         */
        public void resize(int cols, int rows) {
            int[] newData = new int[cols * rows];
            Arrays.fill(newData, -1);

            //Crop on truncate, pad on enlarge
            int colsToCopy = Math.min(cols, this.cols);
            int rowsToCopy = Math.min(rows, this.rows);

            for (int i = 0; i < rowsToCopy; i++) {
                int oldRowStart = getIndex(0, i, this.cols);
                int newRowStart = getIndex(0, i, cols);
                System.arraycopy(data, oldRowStart, newData, newRowStart, colsToCopy);
            }

            data = newData;
            this.cols = cols;
            this.rows = rows;
        }
    }
}
