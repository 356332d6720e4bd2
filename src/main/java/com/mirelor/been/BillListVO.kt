/*
 * A ListVO page of BillVO items, with no members of its own.
 */
package com.mirelor.been

class BillListVO : ListVO<BillVO>()
