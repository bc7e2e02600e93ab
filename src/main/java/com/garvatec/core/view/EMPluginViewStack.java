/*
 * Holds a stack of plugin views for back navigation. getCurrentView peeks at the top, popToBack
 * removes the top and returns the new one, and popToRoot pops down to the first entry pushed. Each
 * returns null instead of throwing when the stack is empty. The stored activity is not read by any
 * of these methods.
 */
package com.garvatec.core.view;

import com.garvatec.core.abstracts.EMCorePluginActivityAbstract;

import java.util.EmptyStackException;
import java.util.Stack;

public class EMPluginViewStack
{
	Stack<EMViewPlugin> stack = null;
	
	EMCorePluginActivityAbstract activity = null;
	
	public EMPluginViewStack(EMCorePluginActivityAbstract activity) {
		
		stack = new Stack<EMViewPlugin>();
		this.activity = activity; 
	}
	
	public void push(EMViewPlugin object)
	{
		stack.push(object);
	}
	
	public EMViewPlugin getCurrentView() {
		
		try {
		
			return stack.peek();
		
		} catch(EmptyStackException e) {
		
		    return null;
		}
	}
	
	public EMViewPlugin popToBack() {
		
		try {
		
			EMViewPlugin object = stack.pop();
		
			// Popping a null entry clears the rest of the stack and returns null.
			if (object == null) {
				
				clearStack();
				return null;
			}
			else {
				
				return getCurrentView();
			}
		
		} catch(EmptyStackException e) {
		
		    return null;
		}
	}
	
	public EMViewPlugin popToRoot() {
		
		try {
			
			if (stack.empty()) {
				
				return null;
			}
			
			// Leaves exactly one entry, the first one pushed, which becomes the result.
			while (stack.size() > 1) {
				
				stack.pop();
			}
			
			EMViewPlugin object = getCurrentView();
			
			if (object == null) {
				
				clearStack();
				return null;
			}
			else if (object instanceof EMViewPlugin) {
				
				return object;
			}
			else {
			
				clearStack();
				return null;
			}
		
		} catch(EmptyStackException e) {
		
		    return null;
		}		 
	}
	
	public void clearStack() {
		
		try {
			
			while(!stack.empty()) {
				
				stack.pop();
			}
		}
		catch(EmptyStackException e) {
			
		}	
	}
}
