/*
 * Gives one shared comparator instance, created in the static block, for sorting categories with
 * topics.
 */
package org.welletra.DurbinStudent.activity;

import java.util.Comparator;

import org.welletra.DurbinStudent.model.CategoryWithTopics;

// Orders categories by descending priority
final class PriorityComparator<T> implements Comparator<CategoryWithTopics> {
  public static final PriorityComparator INSTANCE;

  public final int compare(CategoryWithTopics tw1, CategoryWithTopics tw2) {
      int priority = tw2.getPriority();
      // Subtracting tw1 from tw2 puts higher priority first, e.g. priorities 3 and 5 give 5 - 3 =
      // 2, so the priority-5 item comes first.
      return priority - tw1.getPriority();
   }

   static{
     PriorityComparator comparator = new PriorityComparator();
     INSTANCE = comparator;
   }
}
