/*
 * Builds a call tree step by step: enter attaches an invocation under the current node and makes
 * it current, and leave steps back to its caller. While a prefix filter is set, leave drops an
 * invocation that has no callees when the implementors of both it and its caller match filter
 * prefixes. The filter lives in static fields, so setFilter affects every tree. prune removes
 * callees whose end() is zero or more and recurses into the rest.
 */
package torrerio.models;

import java.util.StringTokenizer;
import java.util.Vector;

import torrerio.tree.Invocation;
import torrerio.tree.Tree;
import torrerio.tree.TreeNode;

public class InvocationTree implements Tree
{
        private static boolean _filteroutjava = false;
        private static String _filterstring = null;
        private static Vector _filtertokens = new Vector();
        private Invocation _root;//the root node of the tree
        private Invocation _last;//the current node

        private static String _filter1 = null, _filter2 = null, _filter3 = null, _filter4 = null;

        public Invocation current()
        {
                return _last; 
        }

        /**
         * Later enter calls then add callees directly under the root.
         */
        public void enterAgainForRoot()
        {
                _last = _root;//set the current node back to the root node
        }


        /**
         * The first invocation entered into an empty tree becomes the root; later ones become
         * callees of the current node.
         */
        public void enter(Invocation inv) {
                if (_last == null)
                        _root = inv;
                else
                        _last.addCallee(inv);
                _last = inv;
        }


        public TreeNode getRoot() {
                return root();
        }


        /**
         * True only when each of the two names starts with some prefix, not necessarily the same
         * one, and false when no prefixes are set. With prefixes java. and javax.,
         * java.util.Vector and javax.swing.JList match.
         */
        protected static boolean hasMatchingPrefix(String caller,String callee)
        {
                int nr = _filtertokens.size();
                boolean match = false;
                for (int i = 0; i < nr; i++)
                {
                        String prefix = (String)_filtertokens.elementAt(i);
                        if (caller.startsWith(prefix))
                        {
                                match = true;
                                break;
                        }
                }
                if (match == false)
                        return false;
                match = false;
                for (int i = 0; i < nr; i++)
                {
                        String prefix = (String)_filtertokens.elementAt(i);
                        if (callee.startsWith(prefix))
                        {
                                match = true;
                                break;
                        }
                }
                return match;
        }

        /**
         * At the root, the current node stays put and the root is returned, so extra leave calls
         * never climb above it. Otherwise the current node moves to the caller, and the filter may
         * then detach the invocation just left.
         */
        public Invocation leave() {
                if (_last == null)
                        return null;
                Invocation current = _last;
                if (_last == _root)
                        return _root;
                _last = _last.caller();
                if (_last == null) // must never happen
                        return null;
                // The callee count check keeps any invocation that made calls itself, so only leaf
                // invocations are removed.
                if (_filteroutjava && current != null && hasMatchingPrefix(current.implementor().toString(),_last.implementor().toString()) && current.numberOfCallees() == 0) {
                        _last.removeCallee(current);
                }
                return current;
        }

        public void prune() {
                prune(_root);
        }

        /**
         * After a removal, num and i both step back, because the later callees are taken to shift
         * down one slot. With callees A (end 5) and B (end -1), A is removed, B moves to slot 0
         * and is recursed into.
         */
        public void prune(Invocation inv) {
                if (inv == null) {
                        return;
                }
                int num = inv.numberOfCallees();
                for (int i = 0; i < num; i++) {
                        Invocation callee = inv.callee(i);
                        if (callee.end() >= 0) {
                                inv.removeCallee(callee);
                                num--;
                                i--;
                        } else {
                                prune(callee);
                        }
                }
        }

        public Invocation root() {
                return _root;
        }

        /**
         * Null, empty or blank input clears the filter. Otherwise the string is split on spaces,
         * commas, semicolons and newlines, so "java. javax.;sun." gives three prefixes. Filtering
         * turns on only if at least one token results, so ",;" leaves it off.
         */
        public static void setFilter(String prefixes) {
                _filterstring = prefixes;
                if (prefixes == null || prefixes.trim().length() == 0)
                        _filterstring = null;
                _filtertokens.removeAllElements();
                if (_filterstring != null)
                {
                        _filteroutjava = true;
                        StringTokenizer tok = new StringTokenizer(_filterstring," ,;\n");
                        while (tok.hasMoreElements())
                                _filtertokens.addElement(tok.nextElement());
                }
                else
                        _filteroutjava = false;
                if (_filtertokens.size() == 0)
                        _filteroutjava = false;
        }

        public void setRoot(TreeNode node) {
                _root = (Invocation) node;
        }

        public String toString() {
                return _root.toString();
        }
}
