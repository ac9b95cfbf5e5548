package com.briteren.chaungxinmei.utils.area;

import android.content.Context;

/**
 * The simple Array wheel adapter
 * @param <T> the element type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelAdapter {

    // items
    private T items[];
    
    /**
     * Constructor
     * @param context the context
     * @param items the items
     */
    public ArrayWheelAdapter(Context context, T items[]) {
    	super(context);
    	//带参构造方法
        this.items = items;
    }
    
    @Override
    public CharSequence getItemText(int index) {
        // Any index outside 0..length-1 yields null, for example -1 or items.length.
        if (index >= 0 && index < items.length) {
            // 获取数组中index位置的T对象
            T item = items[index];
            /**
             * instanceof 是 Java 的一个二元操作符，何使用instanceof运算符的话，那么前面那个操作符必须是引用类型变量，
             * 例如一个类声明的对象，而且后面跟的只能是类名（也是就使用 instanceof 运算符的话，它的前面必须是对象，
             * 它的后面必须是 Java 中的类（包括用户自己定义的类和 Java 中提供的类，即JDK中提供的类）。
             */
            // CharSequence是返回的数据类型
            if (item instanceof CharSequence) {
            	// 判断是否是item是CharSequence类型的一个实例
                return (CharSequence) item;
            }
            // Items that are not CharSequence are shown by their toString text.
            return item.toString();
        }
        return null;
	}

    @Override
    public int getItemsCount() {
        // The count is fixed when the adapter is built. AreaPicker installs a new adapter rather
        // than changing this array.
        return items.length;
    }
}
