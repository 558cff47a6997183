/*
 * Manages the tds of a table-layout form, offering single mapper calls and three grid edits: add a
 * column, delete a column and split a merged td. Each edit loads every td of the form into a map
 * from row id to (order string to td). It changes those loaded objects in memory and gathers the
 * changed ones. It then shifts orders, inserts or deletes, batch-writes the merge info and adjusts
 * the form's column count. Orders and spans are strings parsed with Integer.parseInt. A td that
 * another td covers has isBeMerged "1", and the span sits on the nearest earlier td that is not
 * merged.
 */
package ths.jdp.eform.service.formdesign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import ths.jdp.core.dao.base.IDao;
import ths.jdp.eform.model.formdesign.Form;
import ths.jdp.eform.model.formdesign.FormRow;
import ths.jdp.eform.model.formdesign.FormTd;
import ths.jdp.util.JsonUtil;
import ths.jdp.util.PKUtil;

@Service
public class FormTdService {
	private final String sqlPackage = "ths.jdp.eform.mapper.FormTdMapper";

	@Autowired
	@Qualifier("jdpDao")
	protected IDao<FormTd> dao;

	@Autowired
	private FormRowService formRowService;

	@Autowired
	private FormCellService formCellService;

	@Autowired
	private FormTdFormCellService formTdFormCellService;

	@Autowired
	private FormService formService;

	public List<FormTd> selectByFormId(String formId) {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("formId", formId);
		return dao.list(queryMap, sqlPackage + ".selectByFormId");
	}

	public List<FormTd> selectByFormRowId(String formRowId) {
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("formRowId", formRowId);
		return dao.list(queryMap, sqlPackage + ".selectByFormRowId");
	}

	public FormTd selectById(String id) {
		return dao.get(id, sqlPackage + ".selectById");
	}

	/**
	 * Writes merge info for every td in the list with one batch statement; callers may pass an
	 * empty list when no span changed.
	 */
	public int batchUpdateFormTdMergeInfo(List<FormTd> updateList) {
		return dao.batchUpdate(sqlPackage + ".updateFormTdMergeInfo", updateList);
	}
	
	public int updateNextFormTdOrderDown(FormTd formTd) {
		return dao.update(formTd, sqlPackage + ".updateNextFormTdOrderDown");
	}
	
	public int batchInsert(List<FormTd> insertList) {
		return dao.batchInsert(sqlPackage + ".insert", insertList);
	}
	
	public int deleteByFormTdOrder(FormTd formTd) {
		return dao.delete(formTd, sqlPackage + ".deleteByFormTdOrder");
	}
	
	public int updateNextFormTdOrderUp(FormTd formTd) {
		return dao.update(formTd, sqlPackage + ".updateNextFormTdOrderUp");
	}
	
	public int deleteByFormId(String formId) {
		return dao.delete(formId, sqlPackage + ".deleteByFormId");
	}

	/**
	 * 在单元格右侧添加列 *
	 * @Title:addTdColumn 
	 * @param tdId
	 */
	@Transactional
	@SuppressWarnings("unchecked")
	public void addTdColumn(String tdId) {
		// Does nothing if the td is not found or the form has no rows.
		FormTd formTd = this.selectById(tdId);
		if (formTd != null) {
			List<FormRow> formRowList = formRowService.selectByFormId(formTd.getFormId());
			if (formRowList != null && formRowList.size() > 0) {
				Form form = formService.selectById(formTd.getFormId());

				List<FormTd> formTdList = this.selectByFormId(formTd.getFormId());
				// Row id to (order string to td), so the cell at any row and column can be looked
				// up without another query.
				Map<String, Map<String, FormTd>> formRowFormTdMap = new HashMap<String, Map<String, FormTd>>();
				if (formTdList != null && formTdList.size() > 0) {
					for (FormTd formRowFormTd : formTdList) {
						if (!formRowFormTdMap.containsKey(formRowFormTd.getFormrowId())) {
							formRowFormTdMap.put(formRowFormTd.getFormrowId(), new HashMap<String, FormTd>());
						}
						formRowFormTdMap.get(formRowFormTd.getFormrowId()).put(formRowFormTd.getFormtdOrder(), formRowFormTd);
					}
				}

				List<FormTd> insertFormTdList = new ArrayList<FormTd>();
				List<FormTd> updateColspanFormTdList = new ArrayList<FormTd>();
				// One new td is built per row, so the new column spans the whole table height.
				for (FormRow formRow : formRowList) {
					// The JSON round trip gives each row its own copy of the clicked td. Id, order,
					// row and width are replaced, and the copy starts unmerged with no spans.
					FormTd insertFormTd = (FormTd) JsonUtil.toObject(JsonUtil.toJson(formTd), FormTd.class);
					insertFormTd.setFormtdId(PKUtil.uuid());
					insertFormTd.setFormtdColspan(null);
					insertFormTd.setFormtdRowspan(null);
					insertFormTd.setIsBeMerged(null);
					// The new td goes one order right of the clicked td; a clicked order of "2"
					// gives "3" in every row.
					insertFormTd.setFormtdOrder((Integer.parseInt(formTd.getFormtdOrder()) + 1) + "");
					insertFormTd.setFormrowId(formRow.getFormrowId());
					insertFormTd.setFormtdWidth(null);

					// The td at the new order is read from the map as it was before the shift, so
					// it is the right-hand neighbour the new td will push along.
					FormTd nextFormTd = formRowFormTdMap.get(formRow.getFormrowId()).get(insertFormTd.getFormtdOrder());
					// A merged neighbour means the new column falls inside a span. The new td is
					// then marked merged as well, and the span's owner must widen by one.
					if (nextFormTd != null && "1".equals(nextFormTd.getIsBeMerged())) {
						// 当前行插入列之前的列的列数加1
						insertFormTd.setIsBeMerged("1");

						// Walks left from the clicked td's order to the first td that is not
						// merged and widens it when its colspan is above 1. Example: owner at
						// order 1 with colspan 3 covers 1 to 3, and the clicked td is 2. Neighbour
						// 3 is merged, the walk steps from 2 to 1, and the colspan becomes 4.
						FormTd preFormTd = formRowFormTdMap.get(formRow.getFormrowId()).get(formTd.getFormtdOrder());
						while (preFormTd != null) {
							if (!"1".equals(preFormTd.getIsBeMerged())) {
								if (preFormTd.getFormtdColspan() != null && Integer.parseInt(preFormTd.getFormtdColspan()) > 1) {
									preFormTd.setFormtdColspan((Integer.parseInt(preFormTd.getFormtdColspan()) + 1) + "");
									updateColspanFormTdList.add(preFormTd);
								}
								break;
							}
							// Steps one order left; the walk stops when an order has no td in this
							// row.
							preFormTd = formRowFormTdMap.get(formRow.getFormrowId()).get((Integer.parseInt(preFormTd.getFormtdOrder()) - 1) + "");
						}
					}

					// The insert happens for each row, whether or not a span was widened.
					insertFormTdList.add(insertFormTd);
				}

				// 将插入位置之后单元格的Order加1
				updateNextFormTdOrderDown(formTd);
				
				// 批量插入FormTd
				batchInsert(insertFormTdList);

				// 批量修正合并单元格的列数
				batchUpdateFormTdMergeInfo(updateColspanFormTdList);

				// 更新Form的table列数+1
				form.setTableColNum((Integer.parseInt(form.getTableColNum()) + 1) + "");
				// The count is incremented from the Form loaded at the start, e.g. "4" becomes
				// "5".
				formService.updateTableColNum(form);
			}
		}
	}

	/**
	 * 删除单元格所在列 *
	 * @Title:deleteTdColumn 
	 * @param tdId
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public String deleteTdColumn(String tdId) throws Exception {
		// Returns "success" also when the td is not found; only the one-column case returns a
		// message.
		String result = "success";

		FormTd formTd = this.selectById(tdId);
		if (formTd != null) {
			List<FormTd> rowFormTdList = selectByFormRowId(formTd.getFormrowId());
			// Counts every td in the clicked td's row, merged ones included, so a row with a
			// single td blocks the delete.
			if (rowFormTdList != null && rowFormTdList.size() > 1) {
				Form form = formService.selectById(formTd.getFormId());
				List<FormRow> formRowList = formRowService.selectByFormId(formTd.getFormId());
				List<FormTd> formTdList = this.selectByFormId(formTd.getFormId());
				Map<String, Map<String, FormTd>> formRowFormTdMap = new HashMap<String, Map<String, FormTd>>();
				if (formTdList != null && formTdList.size() > 0) {
					for (FormTd formRowFormTd : formTdList) {
						if (!formRowFormTdMap.containsKey(formRowFormTd.getFormrowId())) {
							formRowFormTdMap.put(formRowFormTd.getFormrowId(), new HashMap<String, FormTd>());
						}

						formRowFormTdMap.get(formRowFormTd.getFormrowId()).put(formRowFormTd.getFormtdOrder(), formRowFormTd);
					}
				}

				List<FormTd> updateColspanFormTdList = new ArrayList<FormTd>();
				for (FormRow formRow : formRowList) {
					// Looks at the td in the same column of each row; rows with no td at that
					// order are skipped.
					FormTd rowFormTd = formRowFormTdMap.get(formRow.getFormrowId()).get(formTd.getFormtdOrder());
					if (rowFormTd != null) {
						// A merged td in the deleted column only narrows its span's owner by one.
						if ("1".equals(rowFormTd.getIsBeMerged())) {
							// 查找被合并的单元格之前最近的一个非合并单元格，然后将其Colspan减1
							FormTd preFormTd = formRowFormTdMap.get(formRow.getFormrowId()).get((Integer.parseInt(formTd.getFormtdOrder()) - 1) + "");
							while (preFormTd != null) {
								if (!"1".equals(preFormTd.getIsBeMerged())) {
									if (preFormTd.getFormtdColspan() != null && Integer.parseInt(preFormTd.getFormtdColspan()) > 1) {
										preFormTd.setFormtdColspan((Integer.parseInt(preFormTd.getFormtdColspan()) - 1) + "");
										updateColspanFormTdList.add(preFormTd);
									}
									break;
								}
								preFormTd = formRowFormTdMap.get(formRow.getFormrowId()).get((Integer.parseInt(preFormTd.getFormtdOrder()) - 1) + "");
							}
						} else {
							// When the td in this column owns a span, the span is split, not
							// shrunk. The private splitTd writes its batch update at once, before
							// the deletes below.
							if (rowFormTd.getFormtdColspan() != null && Integer.parseInt(rowFormTd.getFormtdColspan()) > 1) {
								splitTd(rowFormTd, formRowFormTdMap, formRowList);
							}
						}// end inner else
					}// end if (rowFormTd != null)
				}

				// 删除表单单元格控件关联
				formCellService.deleteByFormTdOrder(formTd);
				// Cells and then td-cell links at the column's order are removed, then the tds
				// themselves, and then later tds have their order shifted.
				formTdFormCellService.deleteByFormTdOrder(formTd);

				// 删除单元格所在列
				this.deleteByFormTdOrder(formTd);

				// 将删除单元格之后单元格的order减1
				this.updateNextFormTdOrderUp(formTd);

				// 更新合并单元格列数
				this.batchUpdateFormTdMergeInfo(updateColspanFormTdList);
				
				// Decrements the count loaded at the start, e.g. "4" becomes "3".
				form.setTableColNum((Integer.parseInt(form.getTableColNum()) - 1) + "");
				formService.updateTableColNum(form);
			} else {
				// No rows are changed in this case; the caller gets this message in place of
				// "success".
				result = "不能删除列，表格至少保留1列";
			}// end if (rowFormTdList != null && rowFormTdList.size() > 1)
		}// end if (formTd != null)

		return result;
	}

	/**
	 * 拆分合并的单元格 *
	 * @Title:splitTd 
	 * @param formTdId
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	@Transactional
	public void splitTd(String formTdId) throws Exception {
		// Does nothing if no td has this id; otherwise it builds the same row and order map the
		// column edits use, then delegates.
		FormTd formTd = this.selectById(formTdId);
		if (formTd != null) {
			List<FormRow> formRowList = formRowService.selectByFormId(formTd.getFormId());
			List<FormTd> formTdList = this.selectByFormId(formTd.getFormId());
			Map<String, Map<String, FormTd>> formRowFormTdMap = new HashMap<String, Map<String, FormTd>>();
			if (formTdList != null && formTdList.size() > 0) {
				for (FormTd formRowFormTd : formTdList) {
					if (!formRowFormTdMap.containsKey(formRowFormTd.getFormrowId())) {
						formRowFormTdMap.put(formRowFormTd.getFormrowId(), new HashMap<String, FormTd>());
					}

					formRowFormTdMap.get(formRowFormTd.getFormrowId()).put(formRowFormTd.getFormtdOrder(), formRowFormTd);
				}
			}

			splitTd(formTd, formRowFormTdMap, formRowList);
		}
	}

	/**
	 * 以表单单元格为单位拆分合并的单元格 *
	 * @Title:splitTd 
	 * @param formTd
	 * @param formRowFormTdMap
	 * @param formRowList
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void splitTd(FormTd formTd, Map<String, Map<String, FormTd>> formRowFormTdMap, List<FormRow> formRowList) throws Exception {
		// A null span counts as 1, so a td that was never merged still gets reset and written.
		int colspan = formTd.getFormtdColspan() == null ? 1 : Integer.parseInt(formTd.getFormtdColspan());
		int rowspan = formTd.getFormtdRowspan() == null ? 1 : Integer.parseInt(formTd.getFormtdRowspan());

		List<FormTd> updateFormTdList = new ArrayList<FormTd>();

		// The owner is reset to 1x1; its own isBeMerged value is left unchanged.
		formTd.setFormtdColspan("1");
		formTd.setFormtdRowspan("1");
		updateFormTdList.add(formTd);

		if (colspan > 1) {
			for (int i = 1; i < colspan; i++) {
				// Covered tds in the owner's row have orders from order+1 to order+colspan-1; e.g.
				// order 2 with colspan 3 resets orders 3 and 4.
				FormTd updateFormTd = formRowFormTdMap.get(formTd.getFormrowId()).get((Integer.parseInt(formTd.getFormtdOrder()) + i) + "");
				if (updateFormTd != null) {
					updateFormTd.setFormtdColspan("1");
					updateFormTd.setFormtdRowspan("1");
					updateFormTd.setIsBeMerged("0");

					updateFormTdList.add(updateFormTd);
				}
			}// end for
		}// end if (colspan > 1)

		if (rowspan > 1) {
			// Rows with a larger formrowOrder than the owner's row are kept in the order
			// formRowList returns them.
			FormRow curFormRow = formRowService.selectById(formTd.getFormrowId());
			List<FormRow> nextFormRowList = new ArrayList<FormRow>();
			if (formRowList != null && formRowList.size() > 0) {
				for (FormRow formRow : formRowList) {
					if (formRow.getFormrowOrder() > curFormRow.getFormrowOrder()) {
						nextFormRowList.add(formRow);
					}
				}
			}

			for (int i = 1; i < rowspan; i++) {
				// The i-th covered row is entry i-1 of those later rows, so rowspan 3 uses the
				// first two.
				FormRow formRow = nextFormRowList.get(i - 1);
				// In lower rows j starts at 0, because the owner's own column is covered there
				// too. Example: order 2, colspan 2, rowspan 2 resets orders 2 and 3 of the next
				// row.
				for (int j = 0; j < colspan; j++) {
					FormTd updateFormTd = formRowFormTdMap.get(formRow.getFormrowId()).get((Integer.parseInt(formTd.getFormtdOrder()) + j) + "");
					if (updateFormTd != null) {
						updateFormTd.setFormtdColspan("1");
						updateFormTd.setFormtdRowspan("1");
						updateFormTd.setIsBeMerged("0");

						updateFormTdList.add(updateFormTd);
					}
				}// end for
			}// end for
		}// end if (rowspan > 1)

		// The owner and every td it covered are written in one batch.
		batchUpdateFormTdMergeInfo(updateFormTdList);
	}
}
