/*
 * Builds a small tree of expense accounts under a root and checks how getAccountByName resolves
 * colon-separated paths relative to the account it is called on. The cases cover a leading colon,
 * the asked account's own name as the first segment, a wrong branch, a name two levels down, and a
 * different second argument, all with the expected match or null.
 */
package com.welvevia.apps.moneydance.model;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AccountTest {

  /**
   * The constructor is given the parent, and addSubAccount is also called so the parent lists the
   * new child.
   */
  static ExpenseAccount expense(String name, Account parent) {
    ExpenseAccount account = new ExpenseAccount(name, -1, "USD", null, null, parent);
    parent.addSubAccount(account);
    return account;
  }

  @Test
  public void aPathIsFoundBelowTheAccountItIsAskedOfByEachOfItsNames() {
    RootAccount root = new RootAccount("USD", CurrencyTable.createDefaultTable("USD"));
    ExpenseAccount food = expense("Food", root);
    ExpenseAccount groceries = expense("Groceries", food);
    ExpenseAccount auto = expense("Auto", root);
    ExpenseAccount insurance = expense("Insurance", auto);

    assertSame(groceries, root.getAccountByName("Food:Groceries", 4));
    assertSame(groceries, food.getAccountByName("Groceries", 4));
    // Food also resolves "Food:Groceries", so a path may begin with the name of the account being
    // asked.
    assertSame(groceries, food.getAccountByName("Food:Groceries", 4));
    assertSame(insurance, root.getAccountByName(":Auto:Insurance", 4));
    assertNull(root.getAccountByName("Auto:Groceries", 4));
    // Insurance sits under Auto, not under the root, so a single segment from the root does not
    // reach it.
    assertNull(root.getAccountByName("Insurance", 4));
    assertNull(food.getAccountByName("Groceries", 5));
  }
}
