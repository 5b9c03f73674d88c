/*
 * Storage interface for Faq records by id and section, with a helpful flag, optional tag filtering
 * and removal; it declares no behaviour itself.
 */
package com.miraro.chatbot.storage;

import java.util.List;

public interface FaqDAO {

    public void addFaq(Faq faq);

    public Faq getFaq(String faqId);

    public int setIsHelpful(String faqId, Boolean isHelpful);

    public List<Faq> getFaqsForSection(String sectionId);

    public List<Faq> getFaqsForSection(String sectionId, FaqTagFilter filter);

    public List<Faq> getFaqsDataForSection(String sectionId);

    public void removeFaq(String faqId);

    public List<Faq> getFilteredFaqs(List<Faq> faqList, FaqTagFilter filter);

}
