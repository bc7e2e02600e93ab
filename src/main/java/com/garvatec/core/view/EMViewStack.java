/*
 * Keeps the views an activity has shown on a java.util.Stack, with the top entry being the current
 * view. getCurrentView() reports an empty stack as null instead of throwing. popToBack() drops the
 * top view and returns the new top. popToRoot() trims the stack to its bottom entry and returns it
 * only when that entry is an EMCoreRootView, otherwise it empties the stack.
 */
package com.garvatec.core.view;

import com.garvatec.core.activity.EMCoreActivityAbstract;

import java.util.EmptyStackException;
import java.util.Stack;

// Stack of the views shown by an activity
public class EMViewStack {
	Stack<EMView> stack = null;
	EMCoreActivityAbstract activity = null;

	/**
	 * Constructor
	 */
	public EMViewStack(EMCoreActivityAbstract activity) {
		stack = new Stack<EMView>();
		this.activity = activity;
	}

	/**
	 * Add view to stack
	 * 
	 * @param view
	 */
	public void push(EMView view) {
		stack.push(view);
	}

	/**
	 * Get the current view
	 * 
	 * @return EMView
	 */
	public EMView getCurrentView() {
		try {
			// Stack.peek() throws EmptyStackException on an empty stack, which is turned into null
			// here.
			return stack.peek();
		} catch (EmptyStackException e) {
			return null;
		}
	}

	/**
	 * Remove the last view from stack, then returns the new current view
	 * 
	 * @return EMView
	 */
	public EMView popToBack() {
		try {
			// For example [root, A, B] pops B and returns A; popping an empty stack returns null,
			// and a popped null entry makes the whole stack be cleared.
			EMView obj = stack.pop();

			if (obj == null) {
				clearStack(); // stack is empty; return null
				return null;
			} else {
				return getCurrentView();
			}
		} catch (EmptyStackException e) {
			return null;
		}
	}

	/**
	 * Pops back to root
	 * 
	 * @return the root view, or null if there is none
	 */
	public EMCoreRootView popToRoot() {
		EMCoreRootView rv = null;

		try {
			if (stack.empty() == true) {
				return null;
			} else { // pop views that are not the root views
				// For example [root, A, B] is reduced to [root]; the bottom entry is treated as
				// the root.
				while (stack.size() > 1) {
					stack.pop();
				}
			}

			EMView currView = getCurrentView();
			if (currView == null) { // stack is empty; return null
				clearStack();
				rv = null;
			} else if (currView instanceof EMCoreRootView == false) { // root
																		// view
																		// was
																		// not
																		// properly
																		// added
																		// to
																		// stack
				clearStack();
				rv = null;
			} else
				rv = (EMCoreRootView) currView;
		} catch (EmptyStackException e) {
			rv = null;
		}

		return rv;
	}

	/**
	 * Clears entire stack
	 */
	public void clearStack() {
		try {
			while (stack.empty() == false) { // clear entire stack
				stack.pop();
			}
		} catch (EmptyStackException e) {
		}
	}

}
