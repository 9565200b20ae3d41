package com.bradano.utils;

import com.bradano.entity.Product;

import java.util.Comparator;

/**
 * 商品排序：按评分或价格，sortASC 为 true 时升序
 */
public class ProductSort implements Comparator<Product> {

	public static boolean sortASC = false;
	public boolean sortByGrade = false;
	public boolean sortByPrice = false;

	@Override
	public int compare(Product lhs, Product rhs) {
		int result = 0;
		if (sortByGrade) {
			result = Integer.compare(lhs.getGrade(), rhs.getGrade());
		} else if (sortByPrice) {
			result = Double.compare(Utils.toNumber(lhs.getPrice()), Utils.toNumber(rhs.getPrice()));
		}
		return sortASC ? result : -result;
	}
}
