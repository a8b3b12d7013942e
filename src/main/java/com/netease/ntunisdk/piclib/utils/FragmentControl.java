/*
 * Manages a stack of fragments shown in one container view, using each fragment's class name both
 * as its stack entry and as its FragmentManager tag. addFragment creates a fragment reflectively,
 * hides the current top and adds the new one. removeFragment removes the top and shows the one
 * below. setManager and setContainer must be called first, and index 0 of the stack is the visible
 * top.
 */
package com.netease.ntunisdk.piclib.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.reflect.Method;
import java.util.LinkedList;

public class FragmentControl {

    private static final String TAG = "FragmentControl";

    private FragmentManager manager;
    /**
     * Index 0 is the top; setStack stores the passed list itself.
     */
    private LinkedList<String> stack = new LinkedList<>();
    private int container;

    public void setManager(FragmentManager manager) {
        this.manager = manager;
    }

    public void setStack(LinkedList<String> stack) {
        this.stack = stack;
    }

    public void setContainer(int container){
        this.container = container;
    }

    public int getSize(){
        return stack.size();
    }

    public boolean addFragment(String fragmentPath){
        try {
            // The class must declare a static no-argument newInstance; a missing class or method
            // ends in the catch and returns false.
            Method method = Class.forName(fragmentPath).getDeclaredMethod("newInstance");
            Fragment fragment = (Fragment) method.invoke(null);
            if(fragment == null){
                return false;
            }
            fragment.setRetainInstance(false);
            FragmentTransaction transaction = manager.beginTransaction();
            // If the current top cannot be found by its tag, the call returns false before the
            // stack changes and nothing is committed.
            if(stack.size() > 0){
                Fragment oriFragment = manager.findFragmentByTag(stack.get(0));
                if(oriFragment == null){
                    return false;
                }
                transaction.hide(oriFragment);
            }
            // Pushed only after the lookup succeeded.
            stack.add(0, fragmentPath);
            transaction.add(container, fragment, fragmentPath);

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            UniSdkUtils.d(TAG, "addFragment e: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns [removed name, new top name or null], or null for an empty stack.
     */
    public String[] removeFragment(){
        if(stack.size() < 1){
            return null;
        }
        String[] result = new String[2];
        // The name is removed from the stack before the lookups, so if a lookup below fails, null
        // is returned with the stack already one shorter and no transaction committed.
        result[0] = stack.remove(0);

        FragmentTransaction transaction = manager.beginTransaction();
        Fragment fragment = manager.findFragmentByTag(result[0]);
        if(fragment == null){
            return null;
        }
        transaction.remove(fragment);
        if(stack.size() > 0){
            String key = stack.get(0);
            Fragment oriFragment = manager.findFragmentByTag(key);
            if(oriFragment == null){
                return null;
            }
            transaction.show(oriFragment);
            result[1] = key;
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }else{
            // Fade when the last fragment closes, since there is none to show.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }

        transaction.commit();
        return result;
    }

    /**
     * The stack is kept, so getSize still reports the earlier count.
     */
    public void clear(){
        manager = null;
        container = 0;
    }
}
