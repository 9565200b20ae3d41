package com.bradano.utils;

import com.bradano.entity.Job;

import java.util.Comparator;

/**
 * 职位排序：按薪资或发布日期，sortASC 为 true 时升序
 */
public class JobSort implements Comparator<Job> {

	public static boolean sortASC = false;
	public boolean sortByPrice = false;
	public boolean sortByDate = false;

	@Override
	public int compare(Job lhs, Job rhs) {
		int result = 0;
		if (sortByPrice) {
			result = Double.compare(Utils.toNumber(lhs.getDy()), Utils.toNumber(rhs.getDy()));
		} else if (sortByDate) {
			result = lhs.getDate().compareTo(rhs.getDate());
		}
		return sortASC ? result : -result;
	}
}
