/*
 * A package-private callback whose onPagesChanged receives two PagerFragmentAdapter arguments.
 */
package com.sdk.aiqu.pager;

interface PagerAdapterListener {
    void onPagesChanged(PagerFragmentAdapter pagerFragmentAdapter,
                        PagerFragmentAdapter pagerFragmentAdapter1);
}
